// Stand-in for Minecraft's EditBox (1.21.1 API): only what berksheepmod calls.
package net.minecraft.client.gui.components;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field: keeps its text, cursor, selection, limits and listeners; typing edits the text. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean isEditable = true;
    private int cursorPos;
    private int highlightPos;
    private Consumer<String> responder;
    private Predicate<String> filter = Objects::nonNull;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setFilter(Predicate<String> filter) {
        this.filter = filter;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setValue(String text) {
        if (!filter.test(text)) return;
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd(false);
        onValueChange(value);
    }

    public String getValue() {
        return value;
    }

    public String getHighlighted() {
        return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos));
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    public void setEditable(boolean editable) {
        isEditable = editable;
    }

    public boolean canConsumeInput() {
        return visible && isFocused() && isEditable;
    }

    public void moveCursorToEnd(boolean select) {
        moveCursorTo(value.length(), select);
    }

    public void moveCursorTo(int pos, boolean select) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
        if (!select) highlightPos = cursorPos;
    }

    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() + (end - start);
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c >= ' ' && c != 127 && c != '\u00a7') allowed.append(c);
        }
        String add = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        String next = new StringBuilder(value).replace(start, end, add).toString();
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(start + add.length(), false);
        onValueChange(value);
    }

    /**
     * Steps by chars, while the game steps by code points.
     */
    private void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) {
            insertText("");
            return;
        }
        int from = Math.max(0, Math.min(cursorPos, cursorPos + count));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + count));
        if (from == to) return;
        String next = new StringBuilder(value).delete(from, to).toString();
        if (!filter.test(next)) return;
        value = next;
        moveCursorTo(from, false);
        onValueChange(value);
    }

    private void onValueChange(String text) {
        if (responder != null) responder.accept(text);
    }

    /**
     * Only Backspace, Delete, the arrows, Home and End are handled, with Shift taken from the
     * modifiers; the game also handles select-all, copy, paste and cut, and Control word moves and
     * deletes.
     */
    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean shift = (modifiers & 1) != 0;
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> moveCursorTo(cursorPos + 1, shift);
            case 263 -> moveCursorTo(cursorPos - 1, shift);
            case 268 -> moveCursorTo(0, shift);
            case 269 -> moveCursorTo(value.length(), shift);
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    /**
     * The game puts the cursor at the character under the click, measured with the font, while
     * here it always goes to the end.
     */
    @Override
    public void onClick(double mouseX, double mouseY) {
        moveCursorToEnd(false);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        boolean hit = super.mouseClicked(mouseX, mouseY, button);
        if (hit) setFocused(true);
        return hit;
    }

    /** Nothing is drawn in the stand-in. */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
