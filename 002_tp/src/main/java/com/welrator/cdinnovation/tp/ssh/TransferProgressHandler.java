package com.welrator.cdinnovation.tp.ssh;

/**
 * <p>Title: TransferProgressHandler.java</p>
 * <p>Description: callback for scp transfer progress. </p>
 * 
 */

public interface TransferProgressHandler
{
  /**
   * implemented by user's transfer handler.
   *
   * @param transferredSize long
   * @param totalSize long
   */
  public void onTransferProgress(long transferredSize,long totalSize);
}
