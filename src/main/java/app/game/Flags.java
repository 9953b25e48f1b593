package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Two flags persisted in a fixed binary layout.
 */
public class Flags {
    public boolean enabled;
    public boolean visible;

    public Flags()
    {
        enabled = false;
        visible = false;
    }

    /**
     * The fields must be read in the order writeTo writes them. Any int other than 1 reads as not
     * visible.
     */
    public void readFrom(DataInputStream stream) throws IOException
    {
        visible = (stream.readInt() == 1);
        enabled = stream.readBoolean();
    }

    public void writeTo(DataOutputStream stream) throws IOException
    {
        // visible is written as an int and enabled as a boolean; restoreGame depends on this
        // layout.
        stream.writeInt(visible ? 1 : 0);
        stream.writeBoolean(enabled);
    }

    public Flags(Flags other)
    {
        enabled = other.enabled;
        visible = other.visible;
    }
}
