package com.quanoria.uv.amf;

/**
 * Reference tables of one AMF message, one per slot. The writers use slot 4 for AMF 0 objects,
 * slot 5 for AMF 3 objects, slot 6 for AMF 3 strings and slot 7 for AMF 3 traits; the readers use
 * the same slots.
 */
public interface ReferenceStore {

    /**
     * Puts the object at the given index, replacing the one there.
     * 
     * @return the index
     */
    int add(int slot, int index, Object object);

    /**
     * @return index of the object, or -1 if it is not stored
     */
    int find(int slot, Object object);

    /**
     * @return the object stored at index
     */
    Object get(int slot, int index);

    void clear();

    void clearSlot(int slot);

    /**
     * Appends the object.
     * 
     * @return its index, or -1 if the slot keeps no references
     */
    int store(int slot, Object object);
}
