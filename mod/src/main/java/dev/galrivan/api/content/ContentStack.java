/*
 * Wraps a typed value with a positive amount, copying the value through its type on the way in and
 * on each read. Callers therefore can't mutate what a stack holds. The key is computed once from
 * the stored copy's fingerprint. Equality compares key and amount only.
 */
package dev.galrivan.api.content;

import java.util.Objects;

/** A content value with a positive amount; values are copied in and out. */
public final class ContentStack<T> {
    private final ContentType<T> type;
    private final T value;
    private final long amount;
    private final ContentKey key;

    private ContentStack(ContentType<T> type, T value, long amount) {
        this.type = Objects.requireNonNull(type, "type");
        Objects.requireNonNull(value, "value");
        // The class is checked before copying, so a wrong value fails before the type's copy or
        // fingerprint sees it.
        if (!type.valueClass().isInstance(value)) {
            throw new IllegalArgumentException("Value does not belong to content type " + type.id());
        }
        // Zero or negative amounts throw; withAmount(0) throws too.
        if (amount <= 0) throw new IllegalArgumentException("amount must be positive");
        this.value = type.copy(value);
        this.amount = amount;
        this.key = new ContentKey(type.id(), type.fingerprint(this.value));
    }

    public static <T> ContentStack<T> of(ContentType<T> type, T value, long amount) {
        return new ContentStack<>(type, value, amount);
    }

    public ContentType<T> type() {
        return type;
    }

    public T value() {
        return type.copy(value);
    }

    public long amount() {
        return amount;
    }

    public ContentKey key() {
        return key;
    }

    public ContentStack<T> withAmount(long newAmount) {
        // Passes the stored value, which the constructor copies again.
        return new ContentStack<>(type, value, newAmount);
    }

    @Override
    public boolean equals(Object other) {
        // Two stacks holding different objects are equal if their type ids, fingerprints and
        // amounts match.
        return other instanceof ContentStack<?> stack
                && amount == stack.amount
                && key.equals(stack.key);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Long.hashCode(amount);
    }
}
