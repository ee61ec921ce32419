/*
 * Callback that reports which project became active, or null when none is.
 */
package com.welrator.cdinnovation.tp.installer.netbeans.project;

public interface StateListener {
  public void projectActivated(TPProject project);
}
