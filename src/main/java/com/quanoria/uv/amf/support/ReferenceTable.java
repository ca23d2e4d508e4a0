/*
 * Implements ReferenceStore by sending each call to one of eight handlers, chosen by the type or
 * slot number, so each kind of value keeps its own index space. The constructor fills all eight
 * entries, and every method indexes the array directly. A number outside 0 to 7 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.quanoria.uv.amf.support;

import com.quanoria.uv.amf.ReferenceStore;

public final class ReferenceTable implements ReferenceStore
{
    private static final ReferenceHandler  NULL_HANDLER = new NullHandler();

    /**
     * One handler per slot. Only the constructor writes entries, so no method needs a null check.
     */
    private final ReferenceHandler[]       handlers    = new ReferenceHandler[8];

    public ReferenceTable()
    {
        this( true );
    }

    /**
     * 
     * Initialize a ReferenceTable either with reference service enabled or disabled.
     * 
     * @param enable -
     * 		should references be enabled
     */
    public ReferenceTable(boolean enable)
    {
        // slots 0 and 4 always keep references
        handlers[0] = new DefaultHandler();
        // When disabled, slots 1 to 3 and 5 to 7 all share the single NULL_HANDLER instance rather
        // than each getting its own handler.
        handlers[1] = enable ? new DefaultHandler() : NULL_HANDLER;
        handlers[2] = enable ? new DefaultHandler() : NULL_HANDLER;
        handlers[3] = enable ? new DefaultHandler() : NULL_HANDLER;
        handlers[4] = new DefaultHandler();
        handlers[5] = enable ? new DefaultHandler() : NULL_HANDLER;
        handlers[6] = enable ? new ByteArrayHandler() : NULL_HANDLER;
        handlers[7] = enable ? new XmlHandler() : NULL_HANDLER;
    }

    @Override
    public int add(int type, int index, Object object)
    {
        return this.handlers[type].add( index, object );
    }

    @Override
    public int find(int type, Object object)
    {
        return this.handlers[type].find( object );
    }

    @Override
    public Object get(int type, int index)
    {
        return this.handlers[type].get( index );
    }

    @Override
    public void clear()
    {
        // Visits all eight entries, so the shared NULL_HANDLER is cleared once for each disabled
        // slot.
        for (final ReferenceHandler handler : this.handlers)
        {
            handler.clear();
        }
    }

    @Override
    public void clearSlot(final int slot)
    {
        this.handlers[slot].clear();
    }

    @Override
    public int store(final int slot, final Object object)
    {
        return this.handlers[slot].store( object );
    }
}
