/*
 * Program entry point that passes the command-line arguments to a new BatchGatherServer's run.
 */
package com.zw.service

object BatchGatherMain {

  def main(args: Array[String]): Unit = {
    new BatchGatherServer().run(args)
  }
}
