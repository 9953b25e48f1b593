package app.solitaire.ui;

/** Loaded asset bytes together with the size folder they were taken from. */

public class ImageResult {
    public byte[] data;
    public int density;

    public ImageResult(byte[] data, int density) {
        this.data = data;
        this.density = density;
    }
}
