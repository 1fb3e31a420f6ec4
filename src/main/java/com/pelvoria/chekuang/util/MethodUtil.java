/*
 * Adds doubles via their decimal strings in BigDecimal, so 0.1 + 0.2 gives 0.3.
 */
package com.pelvoria.chekuang.util;

import java.math.BigDecimal;

public class MethodUtil {
	public static double add(double d1,double d2){ 
		BigDecimal b1 = new BigDecimal(Double.toString(d1)); 
		BigDecimal b2 = new BigDecimal(Double.toString(d2)); 
		return b1.add(b2).doubleValue(); 
	}
}
