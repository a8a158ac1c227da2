/*
 * Sends encrypted HTTP POST requests and manages the session key they depend on. The public
 * request method first compares the expiry ac.N with the current time and, if the key has expired,
 * runs the key exchange, which copies sid, etype, expiry and key material into ac and into
 * persistent storage. The private request compresses and encrypts the body with an AES key derived
 * from ac.K and ac.L, then decrypts and decompresses the reply the same way. A 401 reply triggers
 * one key exchange and one retry per instance, and every failure yields null.
 */
package com.getui.gs.ias.a.a;

import com.getui.gs.ias.a.b.c;
import com.getui.gs.ias.a.c.b;
import com.getui.gs.ias.b.a.a.d;
import com.getui.gs.ias.core.ac;
import com.getui.gs.ias.d.g;
import com.getui.gs.ias.d.i;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class a {

	private boolean a = false;

	private a() {

	}

	/**
	 * Each call returns a fresh instance, so the one-retry flag starts false for every request
	 * made through a new object.
	 */
	public static a a() {
		return new a();
	}

	/**
	 * 请求失败或出错时返回null
	 */
	public byte[] a(String url, String content) throws UnsupportedEncodingException {

		// 判断密钥是否过期
		if (System.currentTimeMillis() > ac.N) {
			i.b("aes key is expired...");
			b();
		}

		return a(url, content.getBytes("UTF-8"));

	}

	/**
	 * 密钥交换，获取sid、etype、access key
	 */
	public void b() {
		try {
			i.b("exchange aes key...");
			c request = new c();
			request.a(ac.c);

			byte[] body = request.toString().getBytes();
			byte[] privkey = null;

			byte[] respBytes = g.a(ac.V, body, privkey);
			if (respBytes != null) {
				i.b("【http response】 " + respBytes.length + " bytes");
				b response = b.a(respBytes);
				if (response != null) {
					i.b("response aes key received");
					ac.M = response.c();
					ac.N = response.b();
					ac.L = response.d();
					ac.K = response.a();

					//存储
					d.d().a(ac.N);
					d.d().a(ac.L);
					d.d().b(ac.K);
					d.d().c(ac.M);
				}
			}
		} catch (Throwable e) {
			// Failures are only logged, so callers go on with whatever key values were already
			// stored.
			i.a(e);
		}
	}

	/**
	 * 执行请求
	 */
	private byte[] a(String urlStr, byte[] body) {
		HttpURLConnection conn = null;
		InputStream zin = null;
		try {
			conn = b(urlStr, "POST");

			if (body != null) {

				i.b("【http request】 " + urlStr + "\nsid:" + ac.K + ", etype:" + ac.M + "\n" + new String(body));

				// Key derivation: MD5 of sid plus ac.L gives 16 bytes, SHA-1 of those gives 20,
				// and the first 16 of those form the AES-128 key.
				byte[] keyB = (ac.K + ac.L).getBytes("UTF-8");
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
				byte[] md5key = md5.digest(keyB);
				byte[] sha1key = sha1.digest(md5key);
				byte[] aesKey = Arrays.copyOf(sha1key, 16);
				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				SecretKey secretKey = new SecretKeySpec(aesKey, "AES");
				cipher.init(Cipher.ENCRYPT_MODE, secretKey);

				// GZIP wraps the cipher stream, so the body is compressed first and then
				// encrypted, and closing the stream flushes the final padded block to the
				// connection.
				OutputStream os = new GZIPOutputStream(new CipherOutputStream(conn.getOutputStream(), cipher));
				os.write(body, 0, body.length);
				os.flush();
				os.close();

			}

			// Reading the status code sends the request and waits for the reply.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK){
				// 认证失败,自动再重新交换密钥请求一次
				if(conn.getResponseCode() == HttpURLConnection.HTTP_UNAUTHORIZED){
					i.b("check auth failed, start fetch exchange key...");
					if(!a) {// 如果密钥已经重新交换过，则不再重新交换密钥
						a = true;// 标记密钥已经重新交换过
						b();
						// The retry reuses the same body, and because the flag is already set, a
						// second 401 returns null instead of recursing again.
						return a(urlStr, body);
					}else {
						i.b("already exchanged key...");
					}
				}
				return null;
			}

			// The reply is decrypted with the same derived key, rebuilt from ac.K and ac.L, which
			// a key exchange may have refreshed.
			byte[] keyB = (ac.K + ac.L).getBytes("UTF-8");
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			byte[] md5key = md5.digest(keyB);
			byte[] sha1key = sha1.digest(md5key);
			byte[] aesKey = Arrays.copyOf(sha1key, 16);
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			SecretKey secretKey = new SecretKeySpec(aesKey, "AES");
			cipher.init(Cipher.DECRYPT_MODE, secretKey);

			zin = new GZIPInputStream(new CipherInputStream(conn.getInputStream(), cipher));

			byte[] resBody = a(zin);
			i.b("【http response】 " + (resBody != null ? new String(resBody) : "null"));

			return resBody;
		} catch (Throwable e) {
			i.a(e);
		} finally {
			if (zin != null) {
				try {
					zin.close();
				} catch (Throwable e) {
					i.a(e);
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;
	}

	private HttpURLConnection b(String urlStr, String method) throws IOException {

		URL url = new URL(urlStr);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Connecting and reading are each limited to ten seconds, and the headers carry the
		// current sid and etype.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setRequestMethod(method);
		conn.setUseCaches(false);
		conn.setInstanceFollowRedirects(true);
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.setRequestProperty("sid", ac.K);
		conn.setRequestProperty("etype", ac.M);

		return conn;
	}

	/**
	 * 读响应流
	 */
	public static byte[] a(InputStream is) {
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1 ) {
				baos.write(buffer, 0, len);
			}

			return baos.toByteArray();

		} catch (Throwable e) {
			i.a(e);
			return null;
		}finally {
			try {
				if (is != null) {
					is.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (Throwable e) {
				i.a(e);
			}
		}

	}

}
