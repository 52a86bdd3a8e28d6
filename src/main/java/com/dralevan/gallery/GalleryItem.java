package com.dralevan.gallery;

import com.dralevan.utils.CommonUtils;

/**
 * One media entry of a gallery: a server item (id and url) or a local file (path). The type
 * follows CommonUtils.getMediaType: 0 image, 1 audio, 2 video, 3 YouTube.
 */
public class GalleryItem {

	private String id;
	private String path;
	private int type;
	private String fileName;

	public GalleryItem(String id, String url, int type) {
		this.id = id;
		this.path = url;
		this.type = type;
	}

	public GalleryItem(String path, int type) {
		this(null, path, type);
	}

	/**
	 * The url of a server item or the path of a local file.
	 */
	public String getPath() {
		return path;
	}

	/**
	 * YouTube items ("yt_" ids) have the YouTube picture as thumbnail; other items have none.
	 */
	public String getThumbPath() {
		return getYouTubeId() != null ? CommonUtils.getYouTubeThumb(getYouTubeId()) : null;
	}

	/**
	 * The YouTube video id for "yt_" ids, else null.
	 */
	public String getYouTubeId() {
		return (id != null && id.indexOf("yt_") == 0) ? id.substring(3) : null;
	}

	public int getType() {
		return type;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Override
	public String toString() {
		return "GalleryItem[" + (fileName != null ? fileName : id) + " : " + type + " : " + path + "]";
	}
}
