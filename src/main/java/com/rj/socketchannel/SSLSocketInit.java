/*
 * Builds a process-wide TLS SSLContext from two BKS stores packaged as raw resources, one holding
 * the client key and one the trusted server certificates. Both are unlocked with passwords from
 * DB. initSSL must run with a Context before getSSLContextInstance returns a non-null value, and
 * the pool's SSL path reads it. Failures are printed and shown as a toast instead of thrown, so
 * the caller gets no exception.
 */
package com.rj.socketchannel;

import android.content.Context;
import android.widget.Toast;

import com.rj.communication.R;
import com.rj.util.DB;

import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SSLSocketInit {
	private static SSLContext sslContext;

	
	public static SSLContext getSSLContextInstance(){
		return sslContext;
	}
	/**
	 * 初始化SSLSocket加密链接
	 * 
	 * @param context
	 */
	public static void initSSL(Context context) {
		try {
			// 得到密钥库和信任库的InputStream(这里要注意一定要是二进制文件)
			InputStream kclient_is = null;
			// If a resource cannot be opened, the method returns before touching sslContext, so
			// any context from an earlier successful call stays in place.
			try {
				kclient_is = context.getResources().openRawResource(R.drawable.kclient);
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(context, "客户端证书加载出错!", Toast.LENGTH_SHORT).show();
				return;
			}
			InputStream tclient_is = null;
			try {
				tclient_is = context.getResources().openRawResource(R.drawable.tclient);
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(context, "服务器证书加载出错!", Toast.LENGTH_SHORT).show();
				return;
			}
			// 创建K库(客户端)
			// protocol 协议
			sslContext = SSLContext.getInstance("TLS");
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("X509");
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			KeyStore ks = KeyStore.getInstance("BKS");
			KeyStore tks = KeyStore.getInstance("BKS");
			// 密钥库的口令
			ks.load(kclient_is, DB.CLIENT_KEY_STORE_PASSWORD.toCharArray());
			// 信任库的口令
			tks.load(tclient_is, DB.CLIENT_TRUST_KEY_STORE_PASSWORD.toCharArray());
			// The key manager needs the same password as the key store to recover the private key;
			// the trust manager needs no password.
			kmf.init(ks, DB.CLIENT_KEY_STORE_PASSWORD.toCharArray());
			tmf.init(tks);
			// 初始化SSL上下文
			sslContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "SSL初始化出错!", Toast.LENGTH_SHORT).show();
		}
		
	}
}
