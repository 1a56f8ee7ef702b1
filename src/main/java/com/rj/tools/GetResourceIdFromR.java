package com.rj.tools;

/**
 * Looks up resource ids in an app's generated R class by the resource's name.
 */
public class GetResourceIdFromR {

	/**
	 * 根据图片名称取得打包在应用中的drawable资源id
	 * @param packageName 应用包名，R类所在的包
	 * @param name 资源名称（不含扩展名）
	 * @return 资源id，没有该资源时返回0
	 */
	public static int getDrawableId(String packageName, String name) {
		try {
			// Any failure, including a missing R class or field, is reported as 0 and never
			// thrown.
			return Class.forName(packageName + ".R$drawable").getField(name).getInt(null);
		} catch (Exception e) {
			return 0;
		}
	}
}
