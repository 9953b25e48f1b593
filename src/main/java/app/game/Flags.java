package app.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Two flags persisted in a fixed binary layout.
 */
public class Flags {
    public boolean drawThree;
    public boolean vegas;

    public Flags()
    {
        drawThree = false;
        vegas = false;
    }

    /**
     * The fields must be read in the order writeTo writes them. Any int other than 1 reads as not
     * Vegas.
     */
    public void readFrom(DataInputStream stream) throws IOException
    {
        vegas = (stream.readInt() == 1);
        drawThree = stream.readBoolean();
    }

    public void writeTo(DataOutputStream stream) throws IOException
    {
        // vegas is written as an int and drawThree as a boolean; restoreGame depends on this
        // layout.
        stream.writeInt(vegas ? 1 : 0);
        stream.writeBoolean(drawThree);
    }

    public Flags(Flags other)
    {
        drawThree = other.drawThree;
        vegas = other.vegas;
    }
}
