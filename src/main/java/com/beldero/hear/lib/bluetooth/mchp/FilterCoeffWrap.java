package com.beldero.hear.lib.bluetooth.mchp;

/**
 * Builds the device's five-stage IIR EQ: a peaking biquad per stage, quantised into
 * IIR_Coeff_Buff as RawImpl sends it and extractEQ reads it back. Each stage takes eight words,
 * num[2], num[1], den[2], den[1], each a signed 32-bit value with 30 fraction bits, high word
 * first; num is normalised by num[0], whose gain goes into the global gain, an unsigned 32-bit
 * value with 30 fraction bits in the last two words. An unused stage stays all zero.
 */
final class FilterCoeffWrap
{
	private static final FilterCoeffWrap INSTANCE = new FilterCoeffWrap();

	short[] IIR_Coeff_Buff = new short[42];
	private final FilterCoeff[] coeffs = new FilterCoeff[5];

	private FilterCoeffWrap() {}

	static FilterCoeffWrap getInstance() { return INSTANCE; }

	void initFilterCoeffWrap()
	{
		IIR_Coeff_Buff = new short[42];
		for (int i = 0; i < coeffs.length; i++) coeffs[i] = null;
	}

	/**
	 * Peaking filter of stage: linear gain g at centre frequency f with quality q, bilinear
	 * transform at sample rate fs.
	 */
	void boost(int stage, double g, double f, double q, int fs)
	{
		double k = Math.tan(Math.PI * f / fs);
		double d = 1 + k / q + k * k;
		double n0 = (1 + g * k / q + k * k) / d;

		FilterCoeff c = new FilterCoeff();
		c.setStage(stage);
		c.setGain(n0);
		c.setNum(0, 1);
		c.setNum(1, 2 * (k * k - 1) / d / n0);
		c.setNum(2, (1 - g * k / q + k * k) / d / n0);
		c.setDen(0, 1);
		c.setDen(1, 2 * (k * k - 1) / d);
		c.setDen(2, (1 - k / q + k * k) / d);
		coeffs[stage] = c;
	}

	/** Writes stage's coefficients into the buffer with bits fraction bits. */
	void FilterFixQuantize(int stage, int bits)
	{
		FilterCoeff c = coeffs[stage];
		if (c == null) return;
		int at = stage * 8;
		at = put(at, c.getNum(2), bits);
		at = put(at, c.getNum(1), bits);
		at = put(at, c.getDen(2), bits);
		put(at, c.getDen(1), bits);
	}

	/** Puts the global gain, with every stage's num[0] taken out of its stage, into the buffer. */
	void glbnormandfixed()
	{
		EqCoeffDlg dlg = EqCoeffDlg.getInstance();
		double global = dlg.dBToG(dlg.m_GlobalGain);
		for (FilterCoeff c : coeffs) {
			if (c != null) global *= c.getGain();
		}
		long fixed = Math.min(0xFFFFFFFFL, Math.max(0, Math.round(global * (1L << 30))));
		IIR_Coeff_Buff[40] = (short) (fixed >> 16);
		IIR_Coeff_Buff[41] = (short) fixed;
	}

	private int put(int at, double value, int bits)
	{
		long fixed = Math.round(value * (1L << bits));
		fixed = Math.min(Integer.MAX_VALUE, Math.max(Integer.MIN_VALUE, fixed));
		IIR_Coeff_Buff[at] = (short) (fixed >> 16);
		IIR_Coeff_Buff[at + 1] = (short) fixed;
		return at + 2;
	}
}
