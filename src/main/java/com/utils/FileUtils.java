/*
 * Creates folders under Utils.laiyouxiPath, along with any missing parents.
 */
package com.utils;

import java.io.File;

public class FileUtils {
	/**
	 * 在应用目录Utils.laiyouxiPath下建目录，"根"即应用目录本身
	 */
	public static void creatDir(String name) {
		// Other names are appended directly, e.g. "pic" gives laiyouxiPath + "pic", since the path
		// already ends with "/".
		new File(name.equals("根") ? Utils.laiyouxiPath : Utils.laiyouxiPath + name).mkdirs();
	}
}
