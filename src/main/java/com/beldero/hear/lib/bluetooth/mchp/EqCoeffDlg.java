package com.beldero.hear.lib.bluetooth.mchp;

/**
 * The parameters of the device EQ (global gain in dB, sample rate, up to five peaking bands with
 * frequency, gain in dB and Q) that FilterCoeffWrap turns into coefficients.
 */
final class EqCoeffDlg
{
	private static final EqCoeffDlg INSTANCE = new EqCoeffDlg();

	double m_GlobalGain = 0;
	int m_SampleFreq = 44100;
	int m_IterVal = 0;
	int m_StageNum = 0;
	double[] m_Freq = new double[5];
	double[] m_Gain = new double[5];
	double[] m_Q = new double[5];

	private EqCoeffDlg() {}

	static EqCoeffDlg getInstance() { return INSTANCE; }

	/** dB to linear amplitude. */
	double dBToG(double dB) { return Math.pow(10, dB / 20); }

	/** Linear amplitude to dB. */
	double GTodB(double g) { return 20 * Math.log10(g); }
}
