package com.beldero.hear.lib.convert.v31;

/**
 * Demo driver. All steps share one static instance, so each step starts from the state the
 * previous one left.
 */
class Example {

	private static EQUtils eq;
	
	static void printCoarseAndRealGains() {
		double[] coarseGains = eq.getCoarseGains();
		
		// print coarse gains
		System.out.println("coarse gains: ");
		
		for(int i = 0; i < coarseGains.length; i++) 
			System.out.println("band [" + i + "]: " + coarseGains[i]);
		
		double[] realFreqs = eq.getRealFreqs();
		double[] realGains = eq.getRealGains();
		
		// print real gains
		System.out.println("real gains: ");
		
		for(int i = 0; i < EQUtils.PLOT_POINT_NUM; i++) 
			System.out.println("[" + realFreqs[i] + " Hz]: " + realGains[i]);
	}
	
	static void demoAdjustSettingGain() {
		// Setting bin 3, which is 750 Hz at the defaults.
		eq.adjustSettingGain(3, 10);
	}
	
	static void demoAdjustCoarseGain() {
		// Coarse band 3 is 2000 Hz with the default bands.
		eq.adjustCoarseGain(3, -5);
		
		double[] realFreqs = eq.getRealFreqs();
		double[] realGains = eq.getRealGains();
		
		// print real gains
		System.out.println("real gains: ");
				
		for(int i = 0; i < EQUtils.PLOT_POINT_NUM; i++) 
			System.out.println("[" + realFreqs[i] + " Hz]: " + realGains[i]);
	}
	
	static void printSettingGains() {
		double[] settingFreqs = eq.getSettingFreqs();
		int[] settingGains = eq.getSettingGains();
		
		// print setting gains
		System.out.println("setting gains: ");
				
		for(int i = 0; i < 32; i++) 
			System.out.println("[" + settingFreqs[i] + " Hz]: " + settingGains[i]);
	}
	
	static void demoSetCoarseGains() {
		// Six values, one per default coarse band, each inside -16..15.
		if(!eq.setCoarseGains(new double[] {-5, 3, 0, 5, 10, 12}))
			return;
		
		double[] realFreqs = eq.getRealFreqs();
		double[] realGains = eq.getRealGains();
		
		// print real gains
		System.out.println("real gains: ");
				
		for(int i = 0; i < EQUtils.PLOT_POINT_NUM; i++) 
			System.out.println("[" + realFreqs[i] + " Hz]: " + realGains[i]);
	}
	
	static void demoPreviewSettingGain() {
		eq.previewSettingGains(3, 10);
	}
	
	static void demoPreviewCoarseGain() {
		// This is a preview only: the printed curve comes from getPreviewRealGains, and the
		// committed coarse and setting gains stay as they are.
		eq.previewCoarseGains(3, 0);
		
		double[] realFreqs = eq.getRealFreqs();
		double[] realGains = eq.getPreviewRealGains();
		
		// print real gains
		System.out.println("real gains: ");
				
		for(int i = 0; i < EQUtils.PLOT_POINT_NUM; i++) 
			System.out.println("[" + realFreqs[i] + " Hz]: " + realGains[i]);
	}
	
	public static void main(String[] args) {
		// null selects the default coarse bands and the 32000 Hz / 128 block grid.
		eq = new EQUtils(null);
		
		// demo setting all coarse band gains
		demoSetCoarseGains();
				
		// demo reading setting gains
		printSettingGains();		
		
		// demo calculating preview of a setting gain
		demoPreviewSettingGain();
				
		// demo adjusting setting gain
		demoAdjustSettingGain();
				
		// print coarse and real gains
		printCoarseAndRealGains();
				
		// demo calculating preview of a coarse gain
		demoPreviewCoarseGain();
				
		// demo adjusting coarse gain
		demoAdjustCoarseGain();
	}	
	

}
