/*
 * Builds parsers and generators from one shared v3.b_2 configuration and translates v3 tokens into
 * the v6 token set. Each parser is wrapped in a JsonParserAdapter that keeps a reference back to
 * this factory. The parser methods reject a null source with NullPointerException before the
 * configuration is touched.
 */
package app.json;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import v3.d_2;
import v3.l_2;

import v6.e_2;
import v6.i_2;

/**
 * Factory for JSON parsers and generators backed by {@link v3.b_2}
 */
public final class JsonFactoryAdapter extends v6.b_2 {
	/**
	 * Public and shared by every parser and generator made here, so a feature changed on it
	 * affects all later ones.
	 */
	public final v3.b_2 config;

	public JsonFactoryAdapter() {
		this.config = new v3.b_2();
		// open arrays and objects are not closed automatically when the generator is closed
		config.p(d_2.AUTO_CLOSE_JSON_CONTENT, false);
	}

	/**
	 * Maps each listed token one-to-one by name; null stays null and any other constant becomes
	 * NOT_AVAILABLE.
	 */
	public static i_2 toJsonToken(l_2 token) {
		if (token == null) {
			return null;
		}
		switch (token) {
		case START_OBJECT:
			return i_2.START_OBJECT;
		case END_OBJECT:
			return i_2.END_OBJECT;
		case START_ARRAY:
			return i_2.START_ARRAY;
		case END_ARRAY:
			return i_2.END_ARRAY;
		case FIELD_NAME:
			return i_2.FIELD_NAME;
		case VALUE_STRING:
			return i_2.VALUE_STRING;
		case VALUE_NUMBER_INT:
			return i_2.VALUE_NUMBER_INT;
		case VALUE_NUMBER_FLOAT:
			return i_2.VALUE_NUMBER_FLOAT;
		case VALUE_TRUE:
			return i_2.VALUE_TRUE;
		case VALUE_FALSE:
			return i_2.VALUE_FALSE;
		case VALUE_NULL:
			return i_2.VALUE_NULL;
		default:
			return i_2.NOT_AVAILABLE;
		}
	}
	
	@Override
	public final w6.b_2 a(OutputStream out, Charset enc) throws UnsupportedEncodingException {
		return new w6.b_2(config.r(out, v3.a_2.UTF8));
	}

	@Override
	public final e_2 b(InputStream in) {
		if (in == null) {
			throw new NullPointerException();
		}
		return new JsonParserAdapter(this, config.s(in));
	}

	@Override
	public final e_2 c(InputStream in, Charset charset) {
		if (in == null) {
			throw new NullPointerException();
		}
		return new JsonParserAdapter(this, config.s(in));
	}

	@Override
	public final e_2 d(String string) {
		if (string == null) {
			throw new NullPointerException();
		}
		return new JsonParserAdapter(this, config.t(string));
	}
}
