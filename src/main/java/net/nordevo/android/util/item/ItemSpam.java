package net.nordevo.android.util.item;

/**
 * One spam (black-list) row: the same id, number and name as a contact row; uid stays unused.
 */
public class ItemSpam extends ItemContact {
}
