/*
 * Checks that the batch-gather main class, started in a separate JVM on the test classpath, prints
 * its refusal and exits with status 1.
 */
package com.zw.service

import java.io.File

import org.junit.Assert._
import org.junit.Test

import scala.io.Source

class BatchGatherMainTest {

  @Test
  def batchGatherRefusesAndExitsWithOne(): Unit = {
    val java = new File(System.getProperty("java.home"), "bin/java").getPath
    // The main class name is derived from BatchGatherServer by replacing Server with Main. A child
    // JVM is used so that its exit cannot end the test runner.
    val process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), classOf[BatchGatherServer].getName.replace("Server", "Main"))
      .redirectErrorStream(true).start()
    // Reading all output before waitFor keeps the child from blocking on a full pipe. stderr is
    // merged into the same pipe.
    val output = Source.fromInputStream(process.getInputStream).mkString
    assertEquals(1, process.waitFor())
    assertTrue(output, output.contains("Batch Gather is not supported in this version."))
  }
}
