package org.com.dm.bean;

import java.io.Serializable;

/**
 * Archivo subido por /file: la respuesta lleva la url, la copia de la sesion los bytes.
 */
public class UploadedFile implements Serializable {

	private final String name;
	private final int size;
	private String url;
	private byte[] bytes;

	public UploadedFile(String name, int size, String url) {
		this.name = name;
		this.size = size;
		this.url = url;
	}

	public UploadedFile(String name, int size, byte[] bytes) {
		this.name = name;
		this.size = size;
		this.bytes = bytes;
	}

	public String getName() {
		return name;
	}

	public int getSize() {
		return size;
	}

	public String getUrl() {
		return url;
	}

	public byte[] getBytes() {
		return bytes;
	}
}
