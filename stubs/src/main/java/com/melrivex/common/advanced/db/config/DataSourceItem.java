package com.melrivex.common.advanced.db.config;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * one data source of datasource.xml: id, JDBC driver class, URL, user, password (kept in the file
 * encrypted when encrypt-password is set), pool sizes and whether SQL is translated. The URL may
 * hold ${root}, ${extension}, ${config}... replaced from the context arguments it was read with.<br>
 * Replacement of the maker's library, written for this project.
 */
public class DataSourceItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * the key of the password encryption; it only keeps the password from being read at a glance
	 */
	private static final byte[] PASSWORD_KEY = "DataSourceItem#1".getBytes(StandardCharsets.US_ASCII);

	private String id;
	private String driver;
	private String url;
	private Map<String, String> arguments;
	private String user;
	private String password;
	private boolean encryptPassword = false;
	private int minPoolSize = 3;
	private int maxPoolSize = 100;
	private boolean translateSql = false;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * the JDBC driver class
	 */
	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**
	 * the URL to connect to: the URL as written with each ${key} replaced from the context
	 * arguments
	 */
	public String getUrl() {
		if (url == null || arguments == null) {
			return url;
		}
		String result = url;
		for (Map.Entry<String, String> entry : arguments.entrySet()) {
			if (entry.getValue() != null) {
				result = result.replace("${" + entry.getKey() + "}", entry.getValue());
			}
		}
		return result;
	}

	/**
	 * sets the URL as written (it may hold ${key} placeholders)
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * the URL as written in the file and shown to the user, with its ${key} placeholders
	 */
	public String getDisplayUrl() {
		return url;
	}

	/**
	 * sets the URL as written and the context arguments its ${key} placeholders are replaced from
	 */
	public void setDisplayUrl(String url, Map<String, String> arguments) {
		this.url = url;
		this.arguments = arguments;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	/**
	 * the plain password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * sets the plain password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * the password as written in the file: encrypted (Base64 text) when encrypt-password is set,
	 * plain otherwise
	 */
	public String getDisplayPassword() {
		if (!encryptPassword || password == null || password.isEmpty()) {
			return password;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(PASSWORD_KEY, "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException("Cannot encrypt the password", e);
		}
	}

	/**
	 * sets the password as written in the file (see getDisplayPassword); call after
	 * setEncryptPassword
	 */
	public void setDisplayPassword(String displayPassword) {
		if (!encryptPassword || displayPassword == null || displayPassword.isEmpty()) {
			this.password = displayPassword;
			return;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PASSWORD_KEY, "AES"));
			this.password = new String(cipher.doFinal(Base64.getDecoder().decode(displayPassword.trim())),
					StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new IllegalStateException("Cannot decrypt the password of data source " + id, e);
		}
	}

	/**
	 * whether the file keeps the password encrypted
	 */
	public boolean isEncryptPassword() {
		return encryptPassword;
	}

	public void setEncryptPassword(boolean encryptPassword) {
		this.encryptPassword = encryptPassword;
	}

	public int getMinPoolSize() {
		return minPoolSize;
	}

	public void setMinPoolSize(int minPoolSize) {
		this.minPoolSize = minPoolSize;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	/**
	 * whether statements are translated from the portable SQL to the database's dialect
	 */
	public boolean isTranslateSql() {
		return translateSql;
	}

	public void setTranslateSql(boolean translateSql) {
		this.translateSql = translateSql;
	}
}
