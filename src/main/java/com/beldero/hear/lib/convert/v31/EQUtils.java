/*
 * Converts between three views of one equalizer: a few coarse bands at chosen frequencies, 32
 * setting gains spaced sampleRate/blockSize apart, and a 1000-point response curve in dB on a log
 * axis from 100 to 10000 Hz. setSampleRateAndBlockSize, which the constructor calls, builds every
 * table the conversions read. These tables hold the setting frequencies, the setting bands that
 * bracket each coarse band, the ramp weights that spread a coarse change over its neighbours, and
 * the per-point interpolation weights for the curve. The committing setters check the range
 * -16..15, update settingGains, keep coarseGains in step and recompute realGains. The preview
 * methods run the same conversions into separate preview fields and leave the committed state
 * untouched.
 */
package com.beldero.hear.lib.convert.v31;

public class EQUtils {

	/**
	 * With DEFAULT_BLOCK_SIZE this puts setting bands 32000 / 128 = 250 Hz apart, so the 32
	 * setting frequencies run 0, 250, ..., 7750 Hz.
	 */
	public static final float DEFAULT_SAMPLE_RATE = 32000f;
	public static final int DEFAULT_BLOCK_SIZE = 128;
	public static final float PLOT_FREQ_START = 100;
	public static final float PLOT_FREQ_END = 10000;
	public static final int SETTING_BAND_NUM = 32;
	public static final int PLOT_POINT_NUM = 1000;
	
	private float sampleRate;
	private int blockSize;
	
	private int[][] coarseBandRange;  // [i][0] for lower setting gain index around coarse band i; [i][1] for higher setting gain index around coarse band i
	private int[][] affectedBandRange; // [i][0] for lower affected setting gain index; [i][1] for higher affected setting gain index
	/**
	 * [i][0] and [i][1] weight the setting gains at coarseBandRange[i][0] and [i][1] when coarse
	 * band i is read; the pair always sums to 1.
	 */
	private double[][] interpWeights; 
	/**
	 * [i][j] is the fraction of a coarse change on band i added to setting gain
	 * affectedBandRange[i][0] + j; it is 1 on the coarse band's own setting band and falls off
	 * log-linearly toward the neighbouring coarse bands.
	 */
	private double[][] adjustWeights;
	
	/**
	 * Stays null until previewCoarseGains or previewSettingGains first runs.
	 */
	private double[] previewRealGains;
	
	private double[][] fitCoeffs = null; // 5th-order polynomial coefficients giving the interpolation weights
	private double[][] gainCoeffs = null; // polynomial coefficients mapping a setting gain to its response
	
	private double[][] interpTable; // interpolation table for final gain calculation
	
	private int[] realBandIndex; // indicate the relative position of every real data point to its closest setting band center
	private int bandCount; // number of coarse bands
	private double[] coarseFreqs; // frequency of every coarse band
	private double[] coarseGains; // actual gain in dB corresponding to the coarse bands
	/**
	 * Reused output buffer for getSettingGains, overwritten on each call.
	 */
	private int[] roundedSettingGains;
	private int[] roundedPreviewSettingGains;

	
	private double[] settingFreqs;
	private double[] settingGains;
	private double[] previewSettingGainValues;
	private double[] previewCoarseGains;
	
	private double[] realFreqs;
	private double[] realGains;

	public static void main(String[] args) {}
	
	/**
	 * Passing null gives six coarse bands from 250 to 7750 Hz; the given array is copied, and
	 * coarseFreqs must be set before the table build at the end, which reads it.
	 */
	public EQUtils(double[] coarseFreqs) {
		interpTable = new double[PLOT_POINT_NUM][4];
		realBandIndex = new int[PLOT_POINT_NUM];
		roundedSettingGains = new int[SETTING_BAND_NUM];
		roundedPreviewSettingGains = new int[SETTING_BAND_NUM];
		
		settingFreqs = new double[SETTING_BAND_NUM];
		settingGains = new double[SETTING_BAND_NUM];
		previewSettingGainValues = new double[SETTING_BAND_NUM];

		realFreqs = new double[PLOT_POINT_NUM];
		realGains = new double[PLOT_POINT_NUM];
		
		// Row j of each table serves the jth of the four setting bands a curve point reads:
		// fitCoeffs[j] is a degree-5 polynomial in that band's distance, and gainCoeffs[j] is a
		// cubic in its gain.
		fitCoeffs = new double[4][];
		gainCoeffs = new double[4][];
		for(int i = 0; i < 4; i++) {
			this.fitCoeffs[i] = new double[6];
			this.gainCoeffs[i] = new double[4];
		}
		
		this.fitCoeffs[0][0] = 0.00018714501111032593;
		this.fitCoeffs[0][1] = -0.0005877923123276149;
		this.fitCoeffs[0][2] = 0.0008503209557621309;
		this.fitCoeffs[0][3] = -0.0006633372385157355;
		this.fitCoeffs[0][4] = 0.0002655922880411215;
		this.fitCoeffs[0][5] = -4.258184579341078e-05;
		
		this.fitCoeffs[1][0] = -0.6978916149964113;
		this.fitCoeffs[1][1] = -0.002190776773843512;
		this.fitCoeffs[1][2] = 0.9611844616996561;
		this.fitCoeffs[1][3] = -0.4038786462629913;
		this.fitCoeffs[1][4] = 0.20394668075052652;
		this.fitCoeffs[1][5] = -0.2971365640267614;
		
		this.fitCoeffs[2][0] = 6.741921885233466e-06;
		this.fitCoeffs[2][1] = -7.280824507224282e-07;
		this.fitCoeffs[2][2] = -6.115181534634779e-06;
		this.fitCoeffs[2][3] = -3.859139006544741e-06;
		this.fitCoeffs[2][4] = 8.814880664825511e-06;
		this.fitCoeffs[2][5] = -3.1516778274258784e-06;
		
		this.fitCoeffs[3][0] = 0.00013261020599563577;
		this.fitCoeffs[3][1] = -0.00023672064867881365;
		this.fitCoeffs[3][2] = 0.00015107684823483945;
		this.fitCoeffs[3][3] = -3.6380976253056653e-05;
		this.fitCoeffs[3][4] = -3.277122084061511e-09;
		this.fitCoeffs[3][5] = 8.632859477524163e-07;
		
		this.gainCoeffs[0][0] = 2032.1001143111575;
		this.gainCoeffs[0][1] = 119.60062279464071;
		this.gainCoeffs[0][2] = 5.544083533764125;
		this.gainCoeffs[0][3] = 0.14888056163053298;
		this.gainCoeffs[1][0] = -0.10639189218870204;
		this.gainCoeffs[1][1] = -0.006203357408784974;
		this.gainCoeffs[1][2] = -0.0002902392513432874;
		this.gainCoeffs[1][3] = -7.99831002839076e-06;
		this.gainCoeffs[2][0] = 11157.853792369458;
		this.gainCoeffs[2][1] = 651.4719328344034;
		this.gainCoeffs[2][2] = 30.44041436010991;
		this.gainCoeffs[2][3] = 0.8357998358286163;
		this.gainCoeffs[3][0] = 1896.5676052639044;
		this.gainCoeffs[3][1] = 117.51380271155953;
		this.gainCoeffs[3][2] = 5.184531763567269;
		this.gainCoeffs[3][3] = 0.11915834617764241;
		
		double[] defaultCoarseFreqs = {250, 500, 1000, 2000, 4000, 7750};
		
		if(coarseFreqs == null)
			coarseFreqs = defaultCoarseFreqs;
		
		this.bandCount = coarseFreqs.length;
		this.coarseFreqs = new double[this.bandCount];
		
		for(int i = 0; i < this.bandCount; i++) 
			this.coarseFreqs[i] = coarseFreqs[i];
		
		this.coarseGains = new double[this.bandCount];
		this.previewCoarseGains = new double[this.bandCount];
		
		// settingGains, coarseGains and realGains start all zero, which matches the flat 0 dB
		// curve that zero setting gains produce.
		setSampleRateAndBlockSize(DEFAULT_SAMPLE_RATE, DEFAULT_BLOCK_SIZE);
	}
	
	/**
	 * Returns false and changes nothing when gain is outside -16..15; otherwise the requested
	 * value is stored as the coarse gain as-is.
	 */
	public boolean adjustCoarseGain(int bandIndex, double gain) {
		if(gain < -16.0 || gain > 15.0)
			return false;
		
		this.coarseGains[bandIndex] = gain;
		this.settingGains = adjustCoarseGain(this.settingGains, bandIndex, this.coarseGains[bandIndex]);
		
		this.realGains = settingGains2RealGains(settingGains);
		
		return true;
	}
	
	/**
	 * 
	 * @param settingGains current setting gains
	 * @param bandIndex 0-based index of coarse band
	 * @param gain in dB
	 * @return adjusted setting gains
	 */
	public double[] adjustCoarseGain(double[] settingGains, int bandIndex, double gain) {
		// An out-of-range value reaching this through coarseGains2SettingGains raises this
		// exception instead of returning false.
		if(gain > 15.0 || gain < -16.0)
			throw new IllegalArgumentException("target coarse gain is out of range");
		
		double[] settingGainResult = new double[32];
		
		double[] currentCoarseGains = this.settingGains2CoarseGains(settingGains);
		
		int currentRoundedGain = (int)Math.round(currentCoarseGains[bandIndex]);
		int targetRoundedGain = (int)Math.round(gain);
		
		// Changes that keep the rounded value are dropped: 2.3 to 2.4 both round to 2, so an
		// unchanged copy comes back. Math.round rounds halves up, so 2.5 counts as 3 and -2.5 as
		// -2.
		if(currentRoundedGain == targetRoundedGain) {
			for(int i = 0; i < 32; i++)
				settingGainResult[i] = settingGains[i];
			
			return settingGainResult;
		}
		
		// Default band 1 (500 Hz, setting index 2) moved by +4 adds 4 to setting 2 and 4 × 0.415 ≈
		// 1.66 to setting 3.
		double adjustRate = gain - currentCoarseGains[bandIndex];
		
		for(int i = 0; i < this.affectedBandRange[bandIndex][0]; i++)
			settingGainResult[i] = settingGains[i];
		
		for(int i = this.affectedBandRange[bandIndex][0]; i <= this.affectedBandRange[bandIndex][1]; i++) {
			settingGainResult[i] = settingGains[i] + this.adjustWeights[bandIndex][i - this.affectedBandRange[bandIndex][0]] * adjustRate;
			// Clamping can leave the coarse value short of the target, which is why the result is
			// read back below.
			settingGainResult[i] = settingGainResult[i] > 15 ? 15 : (settingGainResult[i] < -16 ? -16 : settingGainResult[i]);
		}
		
		for(int i = this.affectedBandRange[bandIndex][1] + 1; i < 32; i++)
			settingGainResult[i] = settingGains[i];
		
		double unprocessedAdjustRate = 0;
		
		// With the default bands, the coarse band reads its own setting band at 0.5 + 0.5, and
		// that band moved with weight 1. So without clamping this already equals gain and the loop
		// does not run.
		double resultCoarseValue = this.settingGains2CoarseGains(settingGainResult)[bandIndex];
		
		// do iteration to make adjusted gain sit at the same column when rounding
		while((int)Math.round(resultCoarseValue) != (int)Math.round(gain)) {
			unprocessedAdjustRate = gain - resultCoarseValue;
			// Each pass rebuilds from the input settingGains, not the previous pass, so adjustRate
			// holds the total offset and residuals add up rather than compound.
			adjustRate += unprocessedAdjustRate * 1;
			
			for(int i = this.affectedBandRange[bandIndex][0]; i <= this.affectedBandRange[bandIndex][1]; i++) {
				settingGainResult[i] = settingGains[i] + this.adjustWeights[bandIndex][i - this.affectedBandRange[bandIndex][0]] * adjustRate;
				settingGainResult[i] = settingGainResult[i] > 15 ? 15 : (settingGainResult[i] < -16 ? -16 : settingGainResult[i]);
			}
			
			resultCoarseValue = this.settingGains2CoarseGains(settingGainResult)[bandIndex];
		}
		
		return settingGainResult;
		
	}
	
	/**
	 * coarseGains is replaced by a new array read back from the setting bands, so a reference
	 * taken earlier from getCoarseGains keeps the old values.
	 */
	public boolean adjustSettingGain(int gainIndex, int settingGain) {
		if(settingGain < -16 || settingGain > 15)
			return false;
		
		this.settingGains[gainIndex] = settingGain;
		this.coarseGains = settingGains2CoarseGains(this.settingGains);
		this.realGains = settingGains2RealGains(this.settingGains);
		
		return true;
				
	}
	
	/**
	 * Applies each coarse band to a flat zero start in ascending order, so a later band's ramp is
	 * added on top of whatever earlier bands left in an overlapping range.
	 */
	public double[] coarseGains2SettingGains(double[] coarseGains) {
		double[] result = new double[32];
		
		for(int i = 0; i < 32; i++)
			result[i] = 0.0;
		
		for(int i = 0; i < this.bandCount; i++) {
			result = adjustCoarseGain(result, i, coarseGains[i]);
		}
		
		return result;
		
	}
	

	/**
	 * @return the blockSize
	 */
	public int getBlockSize() {
		return blockSize;
	}

	/**
	 * @return the coarseFreqs
	 */
	public final double[] getCoarseFreqs() {
		// Returns the internal array, so a caller writing into it changes this object's state.
		return this.coarseFreqs;
	}

	/**
	 * @return the coarseGains
	 */
	public final double[] getCoarseGains() {
		return this.coarseGains;
	}

	/**
	 * @return the previewCoarseGains
	 */
	public double[] getPreviewCoarseGains() {
		return previewCoarseGains;
	}

	/**
	 * @return the previewRealGains
	 */
	public double[] getPreviewRealGains() {
		return previewRealGains;
	}

	/**
	 * @return the previewSettingGains
	 */
	public int[] getPreviewSettingGains() {

		// Rounds into a buffer reused across calls, so a returned array changes on the next call.
		for(int i = 0; i < SETTING_BAND_NUM; i++) {
			roundedPreviewSettingGains[i] = (int)Math.round(previewSettingGainValues[i]);
		}
		return roundedPreviewSettingGains;
	}

	/**
	 * @return the realFreqs
	 */
	public final double[] getRealFreqs() {
		return this.realFreqs;
	}

	/**
	 * @return the realGains
	 */
	public final double[] getRealGains() {
		return this.realGains;
	}

	/**
	 * @return the sampleRate
	 */
	public float getSampleRate() {
		return sampleRate;
	}

	/**
	 * @return the settingFreqs
	 */
	public final double[] getSettingFreqs() {
		return settingFreqs;
	}

	/**
	 * @return the settingGains
	 */
	public final int[] getSettingGains() {
		
		
		// Rounds the fractional gains that coarse adjustments produce, e.g. 1.66 becomes 2 and
		// -2.5 becomes -2.
		for(int i = 0; i < SETTING_BAND_NUM; i++) {
			roundedSettingGains[i] = (int)Math.round(settingGains[i]);
		}
		return roundedSettingGains;
		
	}

	/**
	 * Starts from the committed coarse and setting gains each time, so previews never stack on one
	 * another.
	 */
	public boolean previewCoarseGains(int bandIndex, double gain) {
		if(gain < -16.0 || gain > 15.0)
			return false;
		
		for(int i = 0; i < this.bandCount; i++)
			this.previewCoarseGains[i] = this.coarseGains[i];
		
		this.previewCoarseGains[bandIndex] = gain;
		
		for(int i = 0; i < 32; i++)
			this.previewSettingGainValues[i] = this.settingGains[i];
		
		this.previewSettingGainValues = adjustCoarseGain(this.previewSettingGainValues, bandIndex, gain);
		
		this.previewRealGains = settingGains2RealGains(previewSettingGainValues);
		
		return true;
	}
	
	/**
	 * bandIndex is a setting-band index 0..31 here, not a coarse band.
	 */
	public boolean previewSettingGains(int bandIndex, int gain) {
		if(gain < -16 || gain > 15)
			return false;
		
		for(int i = 0; i < 32; i++)
			this.previewSettingGainValues[i] = this.settingGains[i];
		
		this.previewSettingGainValues[bandIndex] = gain;
		
		this.previewCoarseGains = this.settingGains2CoarseGains(this.previewSettingGainValues);
		
		this.previewRealGains = settingGains2RealGains(previewSettingGainValues);
		
		return true;
	}
	
	/**
	 * @param blockSize the blockSize to set
	 */
	public void setBlockSize(int blockSize) {
		this.setSampleRateAndBlockSize(this.sampleRate, blockSize);
	}

	public boolean setCoarseGains(double[] coarseGains) {
		// check adjusted gains to ensure in proper range
		for(int i = 0; i < this.bandCount; i++)
			if(coarseGains[i] < -16.0 || coarseGains[i] > 15.0)
				return false;
		
		for(int i = 0; i < this.bandCount; i++)
			this.coarseGains[i] = coarseGains[i];
		
		this.settingGains = coarseGains2SettingGains(coarseGains);
		this.realGains = settingGains2RealGains(this.settingGains);
		
		return true;
	}

	/**
	 * @param sampleRate the sampleRate to set
	 */
	public void setSampleRate(float sampleRate) {
		this.setSampleRateAndBlockSize(sampleRate, this.blockSize);
	}
	
	/**
	 * sets sample rate and block size and rebuilds the frequency and weight tables
	 * @param sampleRate the sample rate in Hz
	 * @param blockSize the block size
	 */
	public void setSampleRateAndBlockSize(float sampleRate, int blockSize) {
		// Rebuilds the tables but leaves settingGains, coarseGains and realGains as computed for
		// the old values until the next gain change.
		this.sampleRate = sampleRate;
		this.blockSize = blockSize;
		
		double startFreq = PLOT_FREQ_START;
		double endFreq = PLOT_FREQ_END;
		int pointNum = PLOT_POINT_NUM;
		
		// Natural-log step between plot points, so realFreqs[i] = 100·e^(i·step) reaches 10000 Hz
		// at i = 999.
		double freqPerPoint = (Math.log(endFreq) - Math.log(startFreq)) / (pointNum - 1);
		double freqPerBand = sampleRate / blockSize;
		
		double[] r = new double[4];
		
		int currentBandForRealData = 0;
		double endFreqForCurrentBand = 0;

		// generate logarithmic linear vector of real frequencies [100, 10000]
		for(int i = 0; i < PLOT_POINT_NUM; i++) {
			
			realFreqs[i] = Math.exp(Math.log(startFreq) + i * freqPerPoint);
			
			// calculate corresponding r values
			do {
				// currentBandForRealData is never reset because realFreqs rises with i; it stops
				// at the k with k·freqPerBand ≤ f < (k+1)·freqPerBand, e.g. k = 0 for 100 Hz.
				if(realFreqs[i] >= currentBandForRealData * freqPerBand &&
				   realFreqs[i] < (currentBandForRealData + 1) * freqPerBand) {
					
					// Holds the lower edge k·freqPerBand, so rValue is the fraction 0..1 of the
					// way from setting band k to k+1.
					endFreqForCurrentBand = currentBandForRealData * freqPerBand;
					
					break;
				}
				
				currentBandForRealData++;
				
			} while(true);
			
			
			double rValue = (realFreqs[i] - endFreqForCurrentBand) / freqPerBand;
			
			// Upper-half points measure from band k+1 and store -(k+2); lower-half points measure
			// from band k and store k+1, the +1 matching the shift in tempGains. E.g. 100 Hz:
			// rValue 0.4, index 1, r = {1.4, 0.4, 0.6, 1.6}.
			if(rValue >= 0.5) {
				r[1] = 1 - rValue;
				realBandIndex[i] = -currentBandForRealData - 1 - 1;
			}
			else {
				r[1] = rValue;
				realBandIndex[i] = currentBandForRealData + 1;
			}
			// r[1] is the distance in band spacings to the nearest setting band, r[0] to the next
			// one beyond it, and r[2], r[3] to the two on the other side; settingGains2RealGains
			// reads gains in this order.
			r[0] = r[1] + 1;
			r[2] = 1 - r[1];
			r[3] = 2 - r[1];
			
			// calculate interpolation weights
			for(int j = 0; j < 4; j++) {
				double tempByOrder = 1;
				double result = 0;
				
				for(int k = 0; k < 6; k++)	{              
					result = result + this.fitCoeffs[j][k] * tempByOrder;
					tempByOrder = tempByOrder * r[j];
				}
				
				interpTable[i][j] = result;
			}
		}
		
		// generate vector of setting frequencies
		for(int i = 0; i < SETTING_BAND_NUM; i++)
			settingFreqs[i] = (double) i / blockSize * sampleRate;
		
		coarseBandRange = new int[this.bandCount][2];
		interpWeights = new double[this.bandCount][2];
		
		int currentCoarseBand = 0;
		double currentSettingFreq = 0;

		// Expects coarseFreqs ascending, each in (0, 7750] at the default rate, with at most one
		// between two setting frequencies; a coarse band never matched keeps range [0,0] and
		// weights 0.
		for(int i = 0; i < SETTING_BAND_NUM; i++) {
			// Strictly between setting frequencies: bracket with i-1 and i, weighted by distance,
			// e.g. 300 Hz gives 0.8 on 250 Hz and 0.2 on 500 Hz.
			if(this.coarseFreqs[currentCoarseBand] > currentSettingFreq && this.coarseFreqs[currentCoarseBand] < this.settingFreqs[i]) {
				coarseBandRange[currentCoarseBand][0] = i - 1;
				coarseBandRange[currentCoarseBand][1] = i;
				
				interpWeights[currentCoarseBand][0] = (this.settingFreqs[i] - this.coarseFreqs[currentCoarseBand]) / (this.settingFreqs[i] - currentSettingFreq);
				interpWeights[currentCoarseBand][1] = (this.coarseFreqs[currentCoarseBand] - currentSettingFreq) / (this.settingFreqs[i] - currentSettingFreq);
				
				currentCoarseBand++;
				if(currentCoarseBand >= this.bandCount)
					break;
			}
			else if(this.coarseFreqs[currentCoarseBand] == this.settingFreqs[i]) {
				// On a setting frequency both ends are one band, read at 0.5 + 0.5; the default
				// bands all land here, at indices 1, 2, 4, 8, 16, 31.
				coarseBandRange[currentCoarseBand][0] = coarseBandRange[currentCoarseBand][1] = i;
				interpWeights[currentCoarseBand][0] = interpWeights[currentCoarseBand][1] = 0.5;
				
				currentCoarseBand++;
				if(currentCoarseBand >= this.bandCount)
					break;
			}

			currentSettingFreq = this.settingFreqs[i];
			
		}
		
		// Defaults give ranges [0,1], [2,3], [3,7], [5,15], [9,30], [17,31], each running from
		// just above the previous coarse band to just below the next, so neighbours overlap.
		affectedBandRange = new int[this.bandCount][2];
		adjustWeights = new double[bandCount][];
		
		for(int i = 0; i < this.bandCount; i++) {
			// calculate lower affected band range
			if(i == 0)
				affectedBandRange[i][0] = 0;
			else if(coarseBandRange[i - 1][1] == coarseBandRange[i][0])
				affectedBandRange[i][0] = coarseBandRange[i][0];
			else
				affectedBandRange[i][0] = coarseBandRange[i - 1][1] + 1;
			
			// calculate higher affected band range
			if(i == this.bandCount - 1)
				affectedBandRange[i][1] = SETTING_BAND_NUM - 1;
			else if(coarseBandRange[i + 1][0] == coarseBandRange[i][1])
				affectedBandRange[i][1] = coarseBandRange[i][1];
			else
				affectedBandRange[i][1] = coarseBandRange[i + 1][0] - 1;
			
			// initiate adjustment weights
			adjustWeights[i] = new double[affectedBandRange[i][1] - affectedBandRange[i][0] + 1];
			
			// assign logarithmically across previous and current coarse band
			int affectedBandCount = coarseBandRange[i][0] - affectedBandRange[i][0] + 1;
			
			// Ramp runs from 0 at the previous coarse band to 1 at this one, linear in log
			// frequency; the length == 0 case covers two coarse bands sharing a setting band. Band
			// 2 (1000 Hz) gives 750 Hz log(750/500)/log 2 ≈ 0.585.
			if(i != 0) {
				double range = Math.log(this.settingFreqs[this.coarseBandRange[i - 1][1]]);
				double length = Math.log(this.settingFreqs[this.coarseBandRange[i][0]]) - range;
				
				for(int j = 0; j < affectedBandCount; j++) 
					adjustWeights[i][j] = length == 0 ? 1 : (Math.log(this.settingFreqs[this.affectedBandRange[i][0] + j]) - range) / length;
				
			}
			else {
				// The first band has no lower neighbour, so every setting band below it, down to 0
				// Hz, moves by the full amount.
				for(int j = 0; j < affectedBandCount; j++)
					adjustWeights[i][j] = 1;
			}
			
			// a coarse band sitting exactly on a setting band shares that band between both halves
			if(coarseBandRange[i][0] == coarseBandRange[i][1])
				affectedBandCount--;
			
			// assign logarithmically across current and next coarse band
			int upperBandCount = affectedBandRange[i][1] - coarseBandRange[i][1] + 1;
			
			// Mirrors the ramp toward the next coarse band; band 1 gives 750 Hz log(1000/750)/log
			// 2 ≈ 0.415, so the two neighbours' weights there sum to 1.
			if(i != this.bandCount - 1) {
				double range = Math.log(this.settingFreqs[this.coarseBandRange[i + 1][0]]);
				double length = Math.log(this.settingFreqs[this.coarseBandRange[i][1]]) - range;
				
				for(int j = 0; j < upperBandCount; j++)
					adjustWeights[i][affectedBandCount + j] = length == 0 ? 1 : (Math.log(this.settingFreqs[this.affectedBandRange[i][0] + affectedBandCount + j]) - range) / length;
			}
			else {
				for(int j = 0; j < upperBandCount; j++)
					adjustWeights[i][affectedBandCount + j] = 1;
			}
		}
	}

	/**
	 * All 32 values are checked before any is stored, so a rejected call leaves the state
	 * untouched.
	 */
	public boolean setSettingGains(int [] gains) {
		// check adjusted gains to ensure in proper range
		for(int i = 0; i < 32; i++)
			if(gains[i] < -16 || gains[i] > 15)
				return false;
		
		for(int i = 0; i < 32; i++)
			this.settingGains[i] = gains[i];
		
		this.coarseGains = settingGains2CoarseGains(this.settingGains);
		this.realGains = settingGains2RealGains(this.settingGains);
		
		return true;
	}
	
	/**
	 * calculate coarse gains by interpolating between the two setting bands around each coarse band
	 */
	public double[] settingGains2CoarseGains(double[] settingGains) {
		double[] coarseGains = new double[this.bandCount];
		
		// With default bands each coarse gain is simply its setting band, e.g. band 1 = 0.5·s[2] +
		// 0.5·s[2].
		for(int i = 0; i < this.bandCount; i++)
			coarseGains[i] = settingGains[this.coarseBandRange[i][0]] * this.interpWeights[i][0] + settingGains[this.coarseBandRange[i][1]] * this.interpWeights[i][1];
		
		return coarseGains;
	}
	
	
	/**
	 * calculate real gain at predefined frequency values, leveraging previously calculated mathematical model of relationship between setting bands 
	 */
	public double[] settingGains2RealGains(double[] settingGains) {
		
		// Sized so the four reads below stay in bounds: at 250 Hz spacing the last point, near
		// 10000 Hz, has index ±41, giving 44 slots.
		double[] tempGains = new double[Math.abs(this.realBandIndex[this.realBandIndex.length - 1]) + 3];
		// tempGains[t] holds setting band t-1; slot 0 mirrors band 1 about 0 Hz, so points near
		// 100 Hz have a neighbour below band 0.
		tempGains[0] = settingGains[1];
		
		for(int i = 0; i < 32 && i + 1 < tempGains.length; i++)
			tempGains[i + 1] = settingGains[i];
		
		// Slots from 33 up stand for bands above the 32 setting bands and read as 0; at the
		// default rate, points above 7750 Hz draw on them.
		for(int i = 33; i < tempGains.length; i++) 
			tempGains[i] = 0;
		
		double[] oldVector = new double[4];
		double[] realGains = new double[PLOT_POINT_NUM];
		
		for(int i = 0; i < PLOT_POINT_NUM; i++) {
			
			// A positive index k+1 reads bands k-1..k+2 upward; a negative -(k+2) reads k+2 down
			// to k-1, matching the r order.
			if(this.realBandIndex[i] >= 0) {
				oldVector[0] = tempGains[this.realBandIndex[i] - 1];
				oldVector[1] = tempGains[this.realBandIndex[i]];
				oldVector[2] = tempGains[this.realBandIndex[i] + 1];
				oldVector[3] = tempGains[this.realBandIndex[i] + 2];
			}
			else {
				oldVector[0] = tempGains[-this.realBandIndex[i] + 1];
				oldVector[1] = tempGains[-this.realBandIndex[i]];
				oldVector[2] = tempGains[-this.realBandIndex[i] - 1];
				oldVector[3] = tempGains[-this.realBandIndex[i] - 2];
			}
			
			// Writes into a new array, which is what is returned, so earlier results are left
			// as they are.
			realGains[i] = 0;
			
			for(int j = 0; j < 4; j++) {
				double temp = oldVector[j];
				double result_k = 0.0;
				
				for(int k = 0; k < 4; k++) {
					// Cubic in the gain with no constant term, so a zero gain contributes nothing.
					result_k = result_k + this.gainCoeffs[j][k] * temp;
					temp = temp * oldVector[j];
				}
				
				realGains[i] += this.interpTable[i][j] * result_k;
			}
			
			// The +1 makes all-zero setting gains give 20·log10(1) = 0 dB at every point.
			realGains[i] = 20 * Math.log10(realGains[i] + 1);
		}
		return realGains;
		
	}
}
