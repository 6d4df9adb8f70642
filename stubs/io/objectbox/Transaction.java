/* Stand-in for ObjectBox 1.x (io.objectbox:objectbox-java, not served by any registry): only the members this app calls. */
package io.objectbox;

/**
 * Handed to the generated cursors. The in-memory store has one lock per {@link BoxStore}
 * ({@link BoxStore#runInTx(Runnable)}), so a transaction only names its store.
 */
public class Transaction {
    final BoxStore store;

    Transaction(BoxStore store) {
        this.store = store;
    }
}
