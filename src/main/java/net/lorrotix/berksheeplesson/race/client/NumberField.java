/*
 * A text box that accepts only digits and keeps an int clamped to a RaceConfig.Bounds, passing
 * each accepted change to apply as the player types. With blankIsMin, the minimum is shown as an
 * empty box and an empty box means the minimum. show updates the text without calling apply,
 * because the echoing flag mutes the responder. When focus is lost the text is rewritten from the
 * clamped value, so typing 999 against a maximum of 200 ends up showing 200.
 */
package net.lorrotix.berksheeplesson.race.client;

import java.util.function.IntConsumer;

import net.lorrotix.berksheeplesson.race.RaceConfig;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class NumberField extends EditBox {

    private final RaceConfig.Bounds bounds;
    private final IntConsumer apply;
    private final int digits;
    private final boolean blankIsMin;
    private int current;
    private boolean echoing;

    public NumberField(Font font, int x, int y, int width, int height, Component label,
                       RaceConfig.Bounds bounds, int value, boolean blankIsMin, IntConsumer apply) {
        super(font, x, y, width, height, label);
        this.bounds = bounds;
        this.apply = apply;
        this.blankIsMin = blankIsMin;
        this.current = bounds.clamp(value);
        this.digits = bounds.digits();
        setMaxLength(digits);
        // Only digits pass the filter, so a minus sign can never be typed and every parsed value
        // is non-negative.
        setFilter(text -> text.chars().allMatch(Character::isDigit));
        setValue(text(current));
        setResponder(this::typed);
    }

    private void typed(String value) {
        // Set while this class writes the text itself, so programmatic setValue calls do not echo
        // back through apply.
        if (echoing) return;
        if (value.isEmpty()) {
            // Without blankIsMin, clearing the box keeps the previous value and sends nothing
            // until a digit is typed.
            if (!blankIsMin) return;
            current = bounds.min();
        } else {
            current = bounds.clamp(parse(value));
        }
        apply.accept(current);
    }

    @Override
    public boolean charTyped(char letter, int modifiers) {
        // When the box is full and nothing is selected, a new digit replaces the whole text
        // instead of being dropped by the max length. The clear is muted so it does not report a
        // blank value first.
        if (canConsumeInput() && Character.isDigit(letter)
                && getValue().length() >= digits && getHighlighted().isEmpty()) {
            echoing = true;
            setValue("");
            echoing = false;
        }
        return super.charTyped(letter, modifiers);
    }

    public void show(int value) {
        current = bounds.clamp(value);
        echoing = true;
        setValue(text(current));
        echoing = false;
    }

    @Override
    public void setFocused(boolean focused) {
        boolean was = isFocused();
        super.setFocused(focused);
        if (was && !focused) {
            show(current);
        }
    }

    private String text(int value) {
        return blankIsMin && value == bounds.min() ? "" : Integer.toString(value);
    }

    private int parse(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            // A digits-only string fails to parse only when it overflows int, so it is treated as
            // the maximum.
            return bounds.max();
        }
    }
}
