package com.ralsadex.xiaohuaidan;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * Robolectric's native graphics decode a picture from a buffer but not from a file, which
 * MediaStore.Images.Media.insertImage(ContentResolver, String, ...) asks for when the app files a
 * camera picture. This shadow decodes a file source through a buffer of its bytes.
 */
@Implements(className = "android.graphics.ImageDecoder$FileSource")
public class ShadowImageFileSource {
	@RealObject
	private Object source;

	@Implementation
	public ImageDecoder createImageDecoder(boolean preferAnimation) throws Exception {
		Field file = source.getClass().getDeclaredField("mFile");
		file.setAccessible(true);
		Object buffer = ImageDecoder.createSource(ByteBuffer.wrap(Files.readAllBytes(((File) file.get(source)).toPath())));
		Method create = buffer.getClass().getDeclaredMethod("createImageDecoder", boolean.class);
		create.setAccessible(true);
		return (ImageDecoder) create.invoke(buffer, preferAnimation);
	}
}
