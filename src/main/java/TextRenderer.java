import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws headings from images, one per character of A-Z then 0-9. Text is upper-cased, and a space
 * or any other character leaves a gap. graphics is replaced on every paint by the canvas that
 * draws.
 */
final class TextRenderer {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    Graphics graphics;
    private Image[] images;

    void setImages(Image[] images) {
        this.images = images;
    }

    /**
     * Anchored like Graphics.drawString: 17 is HCENTER|TOP.
     */
    void drawString(String text, int x, int y, int anchor) {
        text = text.toUpperCase();
        int gap = this.images[0].getWidth() / 2;
        int width = 0;
        for (int i = 0; i < text.length(); ++i) {
            int index = CHARACTERS.indexOf(text.charAt(i));
            width += (index < 0 ? gap : this.images[index].getWidth()) + 1;
        }

        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }

        if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.images[0].getHeight() / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= this.images[0].getHeight();
        }

        for (int i = 0; i < text.length(); ++i) {
            int index = CHARACTERS.indexOf(text.charAt(i));
            if (index < 0) {
                x += gap + 1;
            } else {
                this.graphics.drawImage(this.images[index], x, y, Graphics.TOP | Graphics.LEFT);
                x += this.images[index].getWidth() + 1;
            }
        }
    }
}
