// Stand-in for Minecraft's SignBlockEntity (1.21.1 API): only what berksheepmod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    public SignBlockEntity(BlockPos pos, BlockState state) { this(BlockEntityType.SIGN, pos, state); }
    public SignBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignText getFrontText() { return frontText; }
    public SignText getBackText() { return backText; }
    public SignText getText(boolean front) { return front ? frontText : backText; }

    /**
     * Returns true and marks the entity changed even when given the same face, unlike Minecraft,
     * which then returns false.
     */
    public boolean setText(SignText text, boolean front) {
        if (front) frontText = text; else backText = text;
        setChanged();
        return true;
    }

    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("front_text", frontText.save(registries));
        tag.put("back_text", backText.save(registries));
    }

    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("front_text")) frontText = SignText.load(tag.getCompound("front_text"), registries);
        if (tag.contains("back_text")) backText = SignText.load(tag.getCompound("back_text"), registries);
    }

    public int getTextLineHeight() { return 10; }
    public int getMaxTextLineWidth() { return 90; }
}
