/*
 * Static helpers that scale a bitmap, write a byte array to a file, and read a whole file back
 * into memory. The write and read helpers report failure by returning false or null instead of
 * throwing.
 */
package com.google.zxing;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {

	public static Bitmap zoomBitmap (Bitmap icon, int iconSize)
	{
		Matrix m = new Matrix();

		// Each axis is scaled so the result is twice iconSize on that side; for example, a 100x50
		// icon with iconSize 40 gives factors 0.8 and 1.6, so the result is 80x80 and the aspect
		// ratio is not kept.
		float x = (iconSize * 2.0F / icon.getWidth());
		float y = (iconSize * 2.0F / icon.getHeight());
		m.setScale(x, y);

		return Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), m, false);
	}
	
	public static boolean writeToSdcard(byte[] data, String filePath, String fileName) {
        FileOutputStream fos = null;
        boolean ret = true;
        try {
        	File tempPath = new File(filePath);
			if(!tempPath.exists())
				tempPath.mkdirs();
			// The path is built by plain string joining, so filePath must already end with a
			// separator.
			File tempFile = new File(filePath + fileName);
			// Any earlier file with this name is removed before the new data is written.
			if(tempFile.exists())
				tempFile.delete();
			fos = new FileOutputStream(tempFile);
			fos.write(data);
			fos.flush();
			ret = true;
        } catch (Exception e) {
        	// Any failure, including a directory that could not be created, yields false; a partly
        	// written file may be left behind.
        	ret = false;
		}finally{
			if(fos != null){
				try {
					// A failure while closing is only logged and does not turn the result to
					// false.
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
        return ret;
    }
	
	 /**
     * 读取文件的内容
     */
    public static byte[] readFile(String szFile)
    {
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;
        try
        {
            fis = new FileInputStream(szFile);
            int rc;
            byte[] temp = new byte[8192];
            bos = new ByteArrayOutputStream();
            // The file is copied in 8 KB chunks until read returns -1 at end of file; an empty
            // file yields an empty array.
            while ((rc = fis.read(temp)) != -1)
            {
                bos.write(temp, 0, rc);
            }
            // The finally block still closes both streams after this return value is computed.
            return bos.toByteArray();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (fis != null)
                    fis.close();
                if (bos != null)
                	bos.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Reached only when opening or reading failed, so callers must check for null.
        return null;
    }

    private void tets() {}
}
