package selmelix;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ImageArchive
 * loads a single archive file holding several images.
 */
public final class ImageArchive
{
	private static String[] archiveNames;	//file names of archived images.
	private static Image[] archiveImages;	//archived images.
	
	/**
	 * archiveDrawRegion() wrapper that work with archive(painting region of image in the archive)
	 */
	
	public static void drawArchiveRegion(Graphics g, Image imgToPaint, int left, int top, int w, int h, int paintOffsetX, int paintOffsetY)
	{
		//Graphics::drawRegion(javax.microedition.lcdui.Image src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
		g.drawRegion(imgToPaint, left, top, w, h, 0, paintOffsetX, paintOffsetY, 0);
	}

	/**
	 * flip image left-right. orientation is not used.
	 */
	public static Image flipImage(Image img, int orientation)
	{
		
		int width = img.getWidth();
		int height = img.getHeight();
		
		int[] rgbImage = new int[width * height];
		img.getRGB(rgbImage, 0, width, 0, 0, width, height);

		// target buffer
		int[] rgbDestImage = new int[width * height];
		
        for(int y = 0; y < height; y++)
        {
            for(int x = 0; x < width; x++)
            { 
                // left-right
				int index = y * width + width - x - 1;
				rgbDestImage[index] = rgbImage[y * width + x];
            }
        }
		
		// true keeps the alpha values read by getRGB().
		return Image.createRGBImage(rgbDestImage, width, height, true);
	}
	
	/**
	 * open image archive.
	 */
	public static void loadArchive(String archiveFileName)
	{
		// Only one archive can be open at a time. unloadArchive() must run before another load.
		if(archiveImages != null) //archive still opened!
			throw new RuntimeException("archiveOpenImages : you must close previously opened archive first!");

		// Archive layout: a short count, then count pairs of UTF name and long size, then the
		// image bytes back to back in the same order.
		DataInputStream stream = new DataInputStream(archiveFileName.getClass().getResourceAsStream(archiveFileName));
		
		try 
		{
			//read the archive header.
			short archiveElementCount = stream.readShort();				//read archive element count.
			long[] archiveElementSizes = new long[archiveElementCount];	//create an array to hold every image file size.
			archiveNames = new String[archiveElementCount];				//create an array to hold every image file name.
			archiveImages = new Image[archiveElementCount];				//create an array to hold every image file object.
			int dataSize = 0;											//total size of the image data.
	
			for(short i = 0;i < archiveElementCount;i++)
			{//read every image file name and image file size from archive.
				archiveNames[i] = stream.readUTF();						//read every image file name.
				archiveElementSizes[i] = stream.readLong();				//read every image file size.
				dataSize += archiveElementSizes[i];
			}
	
			//read the remaining image data into a buffer
			byte[] buffer = new byte[dataSize];				//allocate bytes store the whole archive.
			// The buffer is sized from the header's sizes, as available() may count fewer bytes than remain.
			stream.readFully(buffer);						//read the file.
			stream.close();
			
			//create images
			int readPos = 0;								//read offset.
			for(short i = 0;i < archiveElementCount;i++)	//read every image file size.
			{
				// Each offset is the running sum of the earlier sizes. Sizes 100 and 250 give
				// images at 0 and 100.
				archiveImages[i] = Image.createImage(buffer, readPos, (int)archiveElementSizes[i]);	//read every image file.	
				readPos += archiveElementSizes[i];					//increment image data read offset for next image
			}
		}
		catch (Exception e) 
		{
			// Errors are only printed. If the arrays were already allocated they stay set, so a
			// later loadArchive() throws until unloadArchive() is called.
			System.out.println(e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * get image object loaded from archive.
	 */
	public static Image getArchiveImage(String fileName)
	{
		for(short i = 0;i < archiveNames.length;i++)
		{
			// Exact string match. A name not in the archive throws.
			if(archiveNames[i].compareTo(fileName) == 0)
				return archiveImages[i];
		}
		
		throw new RuntimeException("archiveGetImage : image not found " + fileName);
	}
	
	/**
	 * release archive by setting its members to null and wait for GC.
	 */
	public static void unloadArchive()
	{
		archiveNames = null;
		archiveImages = null;
	}
}
