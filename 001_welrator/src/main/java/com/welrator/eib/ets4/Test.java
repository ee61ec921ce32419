/*
 * Sets up basic log4j console logging, then creates an Ets4Import for a fixed project file and
 * loads installation 0.
 */
package com.welrator.eib.ets4;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.BasicConfigurator;

public class Test {
	public static void main(String[] args) throws IOException {
		BasicConfigurator.configure(); 
        Ets4Import imp=new Ets4Import(new File("/work/EibProjects/hv.knxproj"));
        imp.loadInstallation(0);
	}
}
