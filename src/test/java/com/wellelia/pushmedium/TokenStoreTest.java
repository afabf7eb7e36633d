package com.wellelia.pushmedium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;

public class TokenStoreTest extends PushTestCase {

	/** Preferences, then token.dat, then the last token saved; the 31st miss in a row throws; clearToken clears every copy. */
	@Test
	public void tokenFallsBackToFileThenMemory() throws Exception {
		TokenStore saved = TokenStore.getInstance(app);
		saved.saveToken("7f00000107df0011223344556677");
		app.getSharedPreferences("client_token", Context.MODE_PRIVATE).edit().clear().commit();
		resetSingletons();
		TokenStore fresh = TokenStore.getInstance(app);
		assertEquals("7f00000107df0011223344556677", fresh.getToken());

		app.deleteFile("token.dat");
		for (int i = 0; i < 30; i++) {
			assertEquals("NULL", fresh.getToken());
		}
		assertThrows(TokenUnavailableException.class, fresh::getToken);
		assertEquals("NULL", fresh.getToken());
		assertEquals("7f00000107df0011223344556677", saved.getToken());

		saved.saveToken("7f00000107df0011223344556677");
		saved.clearToken();
		assertEquals("NULL", saved.getToken());
	}
}
