/*
 * Holds one filter stage: three numerator and three denominator values, the stage order and a
 * gain. The accessors index the arrays directly, so an index outside 0 to 2 throws
 * ArrayIndexOutOfBoundsException.
 */
package com.beldero.hear.lib.bluetooth.mchp;

/**
 * 濾波器係數
 */
final class FilterCoeff
{
	double[] Num = new double[3];
	double[] Den = new double[3];
	int Stage = 0;
	double Gain = 0.d;

	public FilterCoeff() 
	{
		Num[0] = Num[1] = Num[2] = 0;
		Den[0] = Den[1] = Den[1] = 0;
	}
	
	public int getStage() { return Stage; }
	public double getGain() { return Gain; }
	public double getNum(int i) { return Num[i]; }
	public double getDen(int i) { return Den[i]; }
	
	public void setStage(int Order) { Stage = Order; }
	public void setGain(double gain) { Gain = gain; }
	public void setNum(int i, double num) { Num[i] = num; }
	public void setDen(int i, double den) { Den[i] = den; }
}
