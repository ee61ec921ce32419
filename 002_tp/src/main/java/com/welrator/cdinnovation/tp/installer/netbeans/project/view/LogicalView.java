/*
 * Builds the project's logical tree for the Projects window. createLogicalView wraps the pages
 * folder in a ProjectDirNode filter, and in a main project it wraps the design folder as well. It
 * puts those folder nodes under one ProjectRootNode whose lookup merges the project with each
 * folder node's lookup. If a folder has no DataObject, the error is reported through ErrorManager
 * and an empty leaf node is returned instead.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.project.view;

import com.welrator.cdinnovation.tp.installer.netbeans.loader.node.MDSDataNode;
import com.welrator.cdinnovation.tp.installer.netbeans.loader.node.TPDataNode;
import com.welrator.cdinnovation.tp.installer.netbeans.project.TPProject;

import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.ErrorManager;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;

/**
 * View implementation in Nodes of the project
 */
public class LogicalView implements LogicalViewProvider {

	 // Project associated
	 private TPProject project;

	 // Construction
	 public LogicalView(TPProject project) {
		 this.project = project;
	 }

	public Node createLogicalView() {
		try {
			// Page folder
			FileObject pages = project.getPagesFolder(true);
			DataObject pagesDataObject = DataObject.find(pages);
			Node pagesNode = pagesDataObject.getNodeDelegate();
			Node rootPageNode = new ProjectDirNode(pagesNode, project, TPDataNode.ICON_URL);

			// Only allow design controller root in main project
			Node rootDesingNode = null;
			if (project.isMain()) {
				// Design Folder
				FileObject design = project.getDesignFolder(true);
				DataObject designDataObject = DataObject.find(design);
				Node designNode = designDataObject.getNodeDelegate();
				rootDesingNode = new ProjectDirNode(designNode, project, MDSDataNode.ICON_URL);
			}
			
			// Array to host all roots
			Children.Array array = new Children.Array();
			
			// Add design and pages
			if (rootDesingNode != null) {
				// Design is added first, so in a main project index 0 is the design node and index
				// 1 the pages node when their lookups are passed below.
				array.add(new Node[] { rootDesingNode, rootPageNode });
			} else {
				array.add(new Node[] { rootPageNode });				
			}
			
			// Create final logical root node
			if (project.isMain()) {
				return new ProjectRootNode(array, project, array.getNodes()[0].getLookup(), array.getNodes()[1].getLookup());				
			} else {
				// Only the pages node exists here, so exactly one child lookup is passed.
				return new ProjectRootNode(array, project, array.getNodes()[0].getLookup());				
			}
		 } catch (DataObjectNotFoundException donfe) {
 			 ErrorManager.getDefault().notify(donfe);
			 // A childless placeholder node still gives the window something to show after the
			 // failure is reported.
			 return new AbstractNode(Children.LEAF);
		 }
	 }

	public Node findPath(Node root, Object target) {
		// Always returns null, so this view never locates a node for a selected file or other
		// target.
		return null;
	}

}
