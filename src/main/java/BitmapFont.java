import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont extends FontBase {

	private Image[] images; // array to hold the font tile sheets with applied paletts
	private final int lineHeight; // height of a line in pixels
	private final int[][] glyphMetrics; // array to hold the metrics of each letter. uses indexes: 0=xoff, 1=w, 2=row
	private int[][] palettes; // array to hold the palettes the font images were created with
	private int frame; // index of the palette image currently used for drawing
	

	/** Create a Font (not to be used from outside class) */
	private BitmapFont(String filename, int[][] palettes) {
		InputStream is; // create an input stream
		byte[] imgBytes; // create an array of bytes to store font sheet
		
		try {
			
			// read font data into imgBytes
			if ((is = getClass().getResourceAsStream(filename)) == null) {
				throw new IOException();
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(); byte[] buffer = new byte[1024];
			try {for (int n; (n = is.read(buffer)) != -1;) bytes.write(buffer, 0, n);} catch (IOException e) {e.printStackTrace();}
			imgBytes = bytes.toByteArray();
			try {if (is != null) {is.close();}} catch (IOException e) {e.printStackTrace();}
			
			int imgOffset = 1; // point to start of font tile sheet image data,after metrics data (index 1 assumed)
			
			// initialize glyph metrics storage array & read lineheight value
			int metricsIndex = imgOffset - 1;
			this.lineHeight = imgBytes[metricsIndex];
			this.glyphMetrics = new int[256][];

			//look for font tile sheet image data
			while ((imgBytes[imgOffset] & 0xFF) != 0x89 || (imgBytes[imgOffset + 1] & 0xFF) != 0x50 || (imgBytes[imgOffset + 2] & 0xFF) != 0x4E || (imgBytes[imgOffset + 3] & 0xFF) != 0x47) {

				metricsIndex = imgOffset; // array index pointer
				this.glyphMetrics[imgBytes[metricsIndex] & 0xFF] = new int[3]; // add a new glyph metrics array
				
				// get this glyphs metrics and store them in glyphMetrics an int array with xoff, w, row values at index 0,1,2 respectively
				glyphMetrics[imgBytes[metricsIndex] & 0xFF][0] = imgBytes[metricsIndex + 1] & 0xFF;
				glyphMetrics[imgBytes[metricsIndex] & 0xFF][1] = imgBytes[metricsIndex + 2] & 0xFF;
				glyphMetrics[imgBytes[metricsIndex] & 0xFF][2] = imgBytes[metricsIndex + 3] & 0xFF;
				
				imgOffset += 4; // increase offset pointer

			}
			
			byte[] img = new byte[imgBytes.length - imgOffset]; // create array for imgData minus font metrics

			System.arraycopy(imgBytes, imgOffset, img, 0, imgBytes.length - imgOffset); // copy img data (minus font metrics) from imgBytes to img
			
			// if palettes specified, apply them here .. otherwise, create a single image with the main palette
			if (palettes != null) {
				this.images = new Image[palettes.length];
				this.palettes = palettes;
				for (int i = 0; i < images.length; i++) images[i] = applyPalette(img, palettes[i]); // create one image per palette
			} else {
				this.images = new Image[1];
				images[0] = Image.createImage(img, 0, img.length);
			}
			

		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	/** Create the bitmap font using the filename and palette information given: the call from outside the class */
	public static BitmapFont create(String filename, int[][] palettes) {
		return new BitmapFont(filename, palettes);
	}

	/** Apply a palette to an array of image data && return back an image */
	private static Image applyPalette(byte[] img, int[] palette) {
		try {
			
			int palOldLength = 0; // to store the length of the palette data
			int palDataIndex = 0; // to store the index of the palette data in the png bytes
			
			// loop & get index for palette data
			for (int i = 0; i < img.length; i++) {
				if (img[i] == 'P' && img[i + 1] == 'L' && img[i + 2] == 'T' && img[i + 3] == 'E') {
					palDataIndex = i + 4;
					break;
				}
			}
			
			// read the length of the existing palette data from PNG data
			for (int i = 3; i >= 0; i--) {
				palOldLength |= (img[palDataIndex - 5 - i] & 0xFF) << (i << 3);
			}
			
			// check if the palette array supplied is the correct length for replacing this png
			if ((palOldLength / 3) != palette.length) throw new IndexOutOfBoundsException(); // length of palette must match existing length
			
			// create some variables to hold the current palette data & is same check
			byte palIsSame = 1; // to store is palette is same check
			int[] palColours = new int[palette.length]; // to store the array of colours in the PNG
			
			// loop & populate palColours with png data
			for (int i = 0; i < palette.length; i++) {
				palColours[i] = (img[palDataIndex + i * 3] & 0xFF) << 16 | 
								(img[palDataIndex + i * 3 + 1] & 0xFF) << 8 | 
								img[palDataIndex + i * 3 + 2] & 0xFF;
			}
			
			// loop through existing palette
			for (int i = 0; i < palette.length; i++) {
				palIsSame &= (palColours[i] == palette[i]) ? 1 : 0; // check if palette is same
			}

			// not the same palette .. change it & recalculate checksum
			if (palIsSame == 0) {
				
				// loop & replace colour data in png
				for (int i = 0; i < palette.length; i++) {
					img[palDataIndex + i * 3] = (byte) (palette[i] >> 16); // red
					img[palDataIndex + i * 3 + 1] = (byte) (palette[i] >> 8); // green
					img[palDataIndex + i * 3 + 2] = (byte) palette[i]; // blue
				}
				
				// replace old png checksum data with newly calculated
				{
					int crc = 0xffffffff; // storage integer for the crc data
					int len = palOldLength + 4; // get the length of the png data to calculate
					int offset = palDataIndex - 4; // corrected png data pointer
					
					if (Crc32.table == null) { // initialize a crc table if it is null
						Crc32.table = new int[256];
						for (int n = 0; n < 256; n++) {
							int c = n;
						    for (int k = 0; k < 8; k++) {
						        c = ((c&1) == 1) ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
						    }
						    Crc32.table[n] = c;
						}
					}

					for (int n = offset; n < len+offset; n++) { // crc32 over the chunk type and palette data
					    crc = Crc32.table[(crc ^ img[n]) & 0xff] ^ (crc >>> 8);
					}
					
					// set new crc data
					crc = ~crc;
					img[palDataIndex + palOldLength] = (byte) (crc >>> 24);
					img[palDataIndex + palOldLength + 1] = (byte) (crc >> 16);
					img[palDataIndex + palOldLength + 2] = (byte) (crc >> 8);
					img[palDataIndex + palOldLength + 3] = (byte) crc;
				}
			}
			
		} catch (IndexOutOfBoundsException ex) {
			// Could not alter palette of the PNG specified...
		}
		
		// return the image we created
		return Image.createImage(img, 0, img.length);

	}

	/** Select the palette image used for drawing */
	public final void setFrame(int frameIn) {
		if (frameIn < images.length && frameIn >= 0) {
			this.frame = frameIn;
		} else {
			throw new IndexOutOfBoundsException();
		}
	}

	@Override
	public final void drawString(Graphics g, String str, int x, int y, int anchor) {

		switch (anchor & Graphics.RIGHT | anchor & Graphics.LEFT | anchor & Graphics.HCENTER) {
			case Graphics.RIGHT:
			case Graphics.LEFT:
			case Graphics.HCENTER:
				break;
			default:throw new IllegalArgumentException();
		}

		switch (anchor & Graphics.TOP | anchor & Graphics.BOTTOM | anchor & Graphics.VCENTER) {
			case Graphics.TOP:
			case Graphics.BOTTOM:
			case Graphics.VCENTER:
				break;
			default:throw new IllegalArgumentException();
		}

		int maxW = measureString(str, 1);
		if ((anchor & Graphics.RIGHT) != 0) {
			x -= maxW;
		} else if ((anchor & Graphics.HCENTER) != 0) {
			x -= maxW >> 1;
		}

		if ((anchor & Graphics.BOTTOM) != 0) {
			y -= this.lineHeight;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= this.lineHeight >> 1;
		}

		drawGlyphs(g, str, x, y, 1);

	}

	/** Draw all string glyphs separately */
	private void drawGlyphs(Graphics g, String s, int x, int y, int tracking) {

		int[] tmp;
		int[] current_clip = new int[4];

		current_clip[0] = g.getClipX();
		current_clip[1] = g.getClipY();
		current_clip[2] = g.getClipWidth();
		current_clip[3] = g.getClipHeight();

		int offset = 0;

		for (int i = 0; i < s.length(); i++) {
			try {

				int parent_clip_w = current_clip[2];
				int parent_clip_h = current_clip[3];
				int parent_clip_x = current_clip[0];
				int parent_clip_y = current_clip[1];

				int n_glyph_x = x + offset;
				int n_glyph_y = y;
				int n_glyph_w = this.glyphMetrics[s.charAt(i)][1];
				int n_glyph_h = this.lineHeight;

				{
					int parent_right = (parent_clip_x + parent_clip_w);
					int glyph_right = (n_glyph_x + n_glyph_w);
					int parent_bottom = (parent_clip_y + parent_clip_h);
					int glyph_bottom = (n_glyph_y + n_glyph_h);
					tmp = new int[4];
					tmp[0] = (parent_clip_x > n_glyph_x ? parent_clip_x : n_glyph_x);
					tmp[1] = (parent_clip_y > n_glyph_y ? parent_clip_y : n_glyph_y);
					tmp[2] = ((parent_right < glyph_right ? parent_right : glyph_right) - tmp[0]);
					tmp[3] = ((parent_bottom < glyph_bottom ? parent_bottom : glyph_bottom) - tmp[1]);
				}

				g.setClip(tmp[0], tmp[1], tmp[2], tmp[3]);

				g.drawImage(this.images[this.frame], (x + offset) - this.glyphMetrics[s.charAt(i)][0], y - (this.glyphMetrics[s.charAt(i)][2] * this.lineHeight), Graphics.TOP | Graphics.LEFT);

				offset += this.glyphMetrics[s.charAt(i)][1] + tracking;
				
			} catch (NullPointerException | ArrayIndexOutOfBoundsException e) {

				System.out.println("'" + s.charAt(i) + "'(" + i + ")" + " cannot be found in the font.");

			}
		}

		g.setClip(current_clip[0], current_clip[1], current_clip[2], current_clip[3]);
	}

	/** Work out the width of the string */
	private int measureString(String s, int tracking) {

		int w = 0;

		for (int i = 0; i < s.length(); i++) {
			try { w += this.glyphMetrics[s.charAt(i)][1] + tracking; } catch (NullPointerException | ArrayIndexOutOfBoundsException e) { System.out.println("'" + s.charAt(i) + "' cannot be found in the font."); }
		}

		w -= tracking;
		return w;
	}

	private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {throw (T)t;}
	
}
