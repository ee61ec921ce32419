/*
 * Builds property sheet entries for vantage model objects, with the overload picked by the static
 * type of the first argument. Every entry is an EibReflectionProperty bound to the model object,
 * the node and the project. Some are made read-only after construction.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.eib.node.vantage;

import com.welrator.cdinnovation.tp.installer.netbeans.eib.EibReflectionProperty;
import com.welrator.cdinnovation.tp.installer.netbeans.eib.node.BasicNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;
import com.welrator.vantage.VanDef;
import com.welrator.vantage.VanIODef;
import com.welrator.vantage.VanLoadBase;
import com.welrator.vantage.VanObj;

import org.openide.nodes.Node;

public class VantagePropertyGenerator {
	/**
	 * Private constructor: the class only offers static methods.
	 */
	private VantagePropertyGenerator() {
	}

	/**
	 * A VanDef gets three entries, and none is set read-only here, unlike the entries built by the
	 * other two overloads.
	 */
	public static Node.Property[] getPropertyFor(VanDef vd, BasicNode node,
			TPProject project) {
		EibReflectionProperty prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", vd, node, project);
		EibReflectionProperty prop2 = new EibReflectionProperty("ADDRESS", String.class, "Address", "IP Address", "Host", vd, node,
				project);
		EibReflectionProperty prop3 = new EibReflectionProperty("PORT", int.class, "Port", "Control Port", "Port", vd, node, project);


		return new Node.Property[] { prop0, prop2, prop3 };
	}

	public static Node.Property[] getPropertyFor(VanObj vo, BasicNode node,
			TPProject project) {
		EibReflectionProperty prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", vo, node, project);
		EibReflectionProperty prop1 = new EibReflectionProperty("VID", int.class, "VID", "Vantage ID", "Vid", vo, node, project);
		// The VID entry is made read-only, so it can be viewed but not edited in the sheet.
		prop1.setWritable(false);
		// A load gets a third, read-only type entry. So a VanLoadBase yields three entries and any
		// other VanObj yields two.
		if(vo instanceof VanLoadBase){
			EibReflectionProperty prop2 = new EibReflectionProperty("TYPE", String.class, "Type", "Load Type", "LoadType", vo, node, project);
			prop2.setWritable(false);
			return new Node.Property[] { prop0, prop1, prop2 };
		}else{
			return new Node.Property[] { prop0, prop1 };
		}
	}
	
	/**
	 * Both entries for an IO definition are read-only, so nothing about it can be edited from the
	 * sheet.
	 */
	public static Node.Property[] getPropertyFor(VanIODef iodef, BasicNode node,
			TPProject project) {
		EibReflectionProperty prop0 = new EibReflectionProperty("NAME", String.class, "Name", "Name", "Name", iodef, node, project);
		prop0.setWritable(false);
		EibReflectionProperty prop1 = new EibReflectionProperty("VID", String.class, "ID", "IO ID", "Id", iodef, node, project);
		prop1.setWritable(false);


		return new Node.Property[] { prop0, prop1 };
	}
}
