/*
 * Kinds of downloadable content: XML, marker files, preview images and assets.
 */
package com.lornevik.newspaperar.logic;

public enum DownloadType
{
	XML,
	MARKER_DAT,
	MARKER_XML,
	PREVIEW_IMAGE,
	ASSET;
}
