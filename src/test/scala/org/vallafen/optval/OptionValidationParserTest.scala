/*
 * Checks the trees the parser builds, which inputs it rejects, and what its test method prints.
 * The callback is filled and attached in the constructor, before any parse.
 */
package org.vallafen.optval

import java.io.ByteArrayOutputStream

import org.junit.Assert._
import org.junit.Test

class OptionValidationParserTest {
  val callback = new OptionTestCallback()
  callback.setBooleanValue("FLAG_ONE", true)
  callback.setCategoryId("MODE", "FAST")
  val parser = new OptionValidationParser()
  parser.setCallback(callback)

  def parse(expression: String) = parser.parseItem(expression).get

  /** Runs test() and returns what it printed on standard output and standard error. */
  def printed(expression: String): (String, String) = {
    val out = new ByteArrayOutputStream()
    val err = new ByteArrayOutputStream()
    // Nesting withOut and withErr redirects both streams only while test runs and restores them
    // afterwards.
    Console.withOut(out) { Console.withErr(err) { parser.test(expression) } }
    (out.toString, err.toString)
  }

  @Test
  def parsesTheGrammar(): Unit = {
    // For a chain of ANDs, all operands but the last are expected in the list and the last one in
    // the second field.
    assertEquals(EAndList(List(EConst(true), EConst(false)), EValueOption("FLAG_ONE")),
      parse("true AND false AND value(FLAG_ONE)"))
    assertEquals(EOrList(List(EMatchesOption("MODE", "FAST")), ENot(EConst(true))),
      parse("matches(MODE, FAST) OR NOT true"))
    assertEquals(EAndList(List(EOrList(List(EConst(true)), EConst(false))), EConst(true)),
      parse("(true OR false) AND true"))
    // value() on a category option still parses, but yields an ErrorMessage carrying the id
    // instead of an EValueOption.
    assertEquals(ErrorMessage("MODE", "option identifier is not of type boolean: MODE"), parse("value(MODE)"))
    // AND mixed with OR without parentheses, a lowercase identifier and the empty string must each
    // fail to parse.
    for (bad <- Seq("true AND false OR true", "value(flag_one)", ""))
      assertFalse(bad, parser.parseItem(bad).successful)
  }

  @Test
  def testPrintsTreeValueErrorsAndParseFailures(): Unit = {
    assertEquals(("Success Tree: EOrList(List(EConst(false)),EValueOption(FLAG_ONE))\nEval: true\n", ""),
      printed("false OR value(FLAG_ONE)"))
    assertEquals(("Error: option identifier is not of type boolean: MODE\n", ""), printed("NOT value(MODE)"))
    // A dangling AND prints nothing on standard output, and the parse failure is expected on
    // standard error.
    val (out, err) = printed("true AND")
    assertEquals("", out)
    assertTrue(err, err.contains("failure"))
  }
}
