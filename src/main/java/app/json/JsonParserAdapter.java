package app.json;

import d4.l_2;

import java.math.BigDecimal;
import java.math.BigInteger;

import v3.g_2;
import v3.i_2;
import v3.q_2;

import v6.e_2;

import y3.h_2;

/** JsonParser that is backed internally by {@link i_2} instance. */
public final class JsonParserAdapter extends e_2 {

	public final JsonFactoryAdapter factory;
	public final i_2 parser;

	public JsonParserAdapter(JsonFactoryAdapter factory, i_2 parser) {
		this.factory = factory;
		this.parser = parser;
	}

	@Override
	public final void close() {
		((w3.b_2)parser).close();
	}

	@Override
	public final BigInteger e() {
		w3.b_2 parser = (w3.b_2)this.parser;
		// F flags the values already computed: 1 int, 2 long, 4 BigInteger,
		// 8 double, 0x10 BigDecimal, 0x20 float
		int numFields = parser.F;
		if ((numFields & 4) == 0) {
			// F is called only on an empty cache, and the bit is read again afterwards because
			// that call need not set it.
			if (numFields == 0) {
				parser.F(4);
			}
			
			numFields = parser.F;
			if ((numFields & 4) == 0) {
				BigInteger bigInteger;
				// Sources are tried as BigDecimal, then long, then int, then double; a double uses
				// A() when M is set and BigDecimal.valueOf(C()) otherwise, and either decimal is
				// passed to z.
				if ((numFields & 0x10) != 0) {
					bigInteger = parser.z(parser.A());
				} else if ((numFields & 2) != 0) {
					bigInteger = BigInteger.valueOf(parser.H);
				} else if ((numFields & 1) != 0) {
					bigInteger = BigInteger.valueOf(parser.G);
				} else if ((numFields & 8) != 0) {
					BigDecimal bigDecimal = parser.M != null
						? parser.A()
						: BigDecimal.valueOf(parser.C());
					bigInteger = parser.z(bigDecimal);
				} else {
					l_2.a();
					throw null;
				}
				parser.K = bigInteger;
				parser.F |= 4;
			}
		}
		
		return parser.B();
	}

	@Override
	public final byte i() throws x3.a_2 {
		int value = parser.i();
		// The range -128 to 255 is accepted, so 200 is cast to -56, while 256 is rejected with the
		// number's text in the message.
		if (value < -128 || value > 255) {
			throw new x3.a_2(
					parser,
					String.format("Numeric value (%s) out of range of Java byte", parser.j()));
		}
		return (byte) value;
	}

	@Override
	public final String k() {
		w3.b_2 parser = (w3.b_2)this.parser;
		v3.l_2 token = parser.i;
		// On a start token the g of C.d is returned when C.d is non-null; any other token, or a
		// null C.d, reads C.g.
		if (token == v3.l_2.START_OBJECT || token == v3.l_2.START_ARRAY) {
			b4.c_2 parentContext = parser.C.d;
			if (parentContext != null) {
				return parentContext.g;
			}
		}
		return parser.C.g;
	}

	@Override
	public final v6.i_2 l() {
		return JsonFactoryAdapter.toJsonToken(((w3.c_2)parser).i);
	}

	@Override
	public final BigDecimal m() {
		w3.b_2 parser = (w3.b_2)this.parser;
		int numFields = parser.F;
		if ((numFields & 0x10) == 0) {
			if (numFields == 0) {
				parser.F(16);
			}
			
			numFields = parser.F;
			if ((numFields & 0x10) == 0) {
				BigDecimal bigDecimal;
				// A double is rebuilt from its text (M, or else j()) by h_2.a, with
				// q_2.USE_FAST_BIG_NUMBER_PARSER tested on h; the integer forms convert exactly.
				if ((numFields & 8) != 0) {
					String numStr = parser.M;
					if (numStr == null) {
						numStr = parser.j();
					}
					bigDecimal = h_2.a(numStr, q_2.USE_FAST_BIG_NUMBER_PARSER.j.a(parser.h));
				} else if ((numFields & 4) != 0) {
					bigDecimal = new BigDecimal(parser.B());
				} else if ((numFields & 2) != 0) {
					bigDecimal = BigDecimal.valueOf(parser.H);
				} else if ((numFields & 1) != 0) {
					bigDecimal = BigDecimal.valueOf(parser.G);
				} else {
					l_2.a();
					throw null;
				}
				parser.L = bigDecimal;
				parser.F |= 0x10;
			}
		}
		
		return parser.A();
	}

	@Override
	public final double n() {
		w3.b_2 parser = (w3.b_2)this.parser;
		int numFields = parser.F;
		if ((numFields & 8) == 0) {
			if (numFields == 0) {
				parser.F(8);
			}
			
			numFields = parser.F;
			if ((numFields & 8) == 0) {
				double theDouble;
				// The big forms are narrowed with doubleValue() only while M is null; with M set,
				// C() supplies the value.
				if ((numFields & 0x10) != 0) {
					theDouble = parser.M == null
						? parser.A().doubleValue()
						: parser.C();
				} else if ((numFields & 4) != 0) {
					theDouble = parser.M == null
						? parser.B().doubleValue()
						: parser.C();
				} else if ((numFields & 2) != 0) {
					theDouble = parser.H;
				} else if ((numFields & 1) != 0) {
					theDouble = parser.G;
				} else if ((numFields & 0x20) != 0) {
					theDouble = parser.M == null
						? parser.D()
						: parser.C();
				} else {
					l_2.a();
					throw null;
				}
				parser.J = theDouble;
				parser.F |= 8;
			}
		}
		
		return parser.C();
	}

	@Override
	public final v6.b_2 o() {
		return factory;
	}

	@Override
	public final float p() {
		w3.b_2 parser = (w3.b_2)this.parser;
		int numFields = parser.F;
		if ((numFields & 0x20) == 0) {
			if (numFields == 0) {
				parser.F(32);
			}
			
			numFields = parser.F;
			if ((numFields & 0x20) == 0) {
				float theDouble;
				// Same source order as n(), with D() in place of C(); a cached long such as
				// 16777217 becomes 16777216 as a float.
				if ((numFields & 0x10) != 0) {
					theDouble = parser.M == null
						? parser.A().floatValue()
						: parser.D();
				} else if ((numFields & 4) != 0) {
					theDouble = parser.M == null
						? parser.B().floatValue()
						: parser.D();
				} else if ((numFields & 2) != 0) {
					theDouble = parser.H;
				} else if ((numFields & 1) != 0) {
					theDouble = parser.G;
				} else if ((numFields & 8) != 0) {
					theDouble = parser.M == null
						? (float) parser.C()
						: parser.D();
				} else {
					l_2.a();
					throw null;
				}
				parser.I = theDouble;
				parser.F |= 0x20;
			}
		}
		
		return parser.D();
	}

	@Override
	public final int q() {
		return parser.i();
	}

	@Override
	public final long r() {
		w3.b_2 parser = (w3.b_2)this.parser;
		int numFields = parser.F;
		if ((numFields & 2) == 0) {
			if (numFields == 0) {
				parser.F(2);
			}
			
			numFields = parser.F;
			if ((numFields & 2) == 0) {
				long theLong;
				// The int widens directly; BigInteger, double and BigDecimal values are checked
				// against bounds first, and any value outside them goes to parser.w with the
				// number text instead of being narrowed.
				if ((numFields & 1) != 0) {
					theLong = parser.G;
				} else if ((numFields & 4) != 0) {
					BigInteger theBigInt = parser.B();
					if (w3.c_2.m.compareTo(theBigInt) > 0
						|| w3.c_2.n.compareTo(theBigInt) < 0) {
						parser.w(parser.j());
						throw null;
					}
					theLong = theBigInt.longValue();
				} else if ((numFields & 8) != 0) {
					double d = parser.C();
					if (d < -9.223372036854776E18 || d > 9.223372036854776E18) {
						parser.w(parser.j());
						throw null;
					}
					// The cast truncates toward zero, so 3.9 becomes 3.
					theLong = (long) d;
				} else if ((numFields & 0x10) != 0) {
					BigDecimal theBigDecimal = parser.A();
					if (w3.c_2.o.compareTo(theBigDecimal) > 0
						|| w3.c_2.p.compareTo(theBigDecimal) < 0) {
						parser.w(parser.j());
						throw null;
					}
					theLong = theBigDecimal.longValue();
				} else {
					l_2.a();
					throw null;
				}
				parser.H = theLong;
				parser.F |= 2;
			}
		}
		
		return parser.H;
	}

	@Override
	public final short s() throws x3.a_2 {
		int value = parser.i();
		// Unlike i(), only the signed range passes, so 40000 is rejected.
		if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
			throw new x3.a_2(
					parser,
					String.format("Numeric value (%s) out of range of Java short", parser.j()));
		}
		return (short) value;
	}

	@Override
	public final String t() {
		return parser.j();
	}

	@Override
	public final v6.i_2 u() {
		return JsonFactoryAdapter.toJsonToken(parser.k());
	}

	@Override
	public final e_2 y() {
		w3.c_2 cParser = (w3.c_2)parser;
		
		v3.l_2 t = cParser.i;
		// Any other current token leaves the parser in place and returns this.
		if (t == v3.l_2.START_OBJECT
			|| t == v3.l_2.START_ARRAY) {
			int open = 1;

			/* Since proper matching of start/end markers is handled
			 * by k(), we'll just count nesting levels here and
			 * stop once the depth returns to where it was.
			 */
			while (true) {
				v3.l_2 n = cParser.k();
				if (n == null) {
					// n == null means no more data to be had
					cParser.m();
					break;
				}
				// From START_OBJECT, the tokens START_ARRAY, END_ARRAY, END_OBJECT take open to 2,
				// 1 and then 0, stopping on the matching END_OBJECT; a token with l set raises the
				// depth and one with m set lowers it.
				if (n.l) {
					++open;
				} else if (n.m) {
					if (--open == 0) {
						break;
					}
				} else if (n == v3.l_2.NOT_AVAILABLE) {
					// g_2 is checked, but this override declares no exceptions
					throw sneakyThrow(new g_2(cParser,
						String.format("Not enough content available for `skipChildren()`: non-blocking parser? (%s)",
							cParser.getClass().getName())));
				}
			}
		}
		
		return this;
	}

	/**
	 * The cast to an inferred unchecked type lets a checked exception leave a method that has no
	 * throws clause; it never returns, and the caller's throw only satisfies the compiler.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
