/*
 * Checks that expressions parsed by OptionValidationParser evaluate against a callback holding two
 * boolean options and one category option, list their option ids, report type errors and produce
 * JavaScript. The callback is filled and attached to the parser in the constructor, before any
 * parse, and every test shares that setup.
 */
package org.vallafen.optval

import org.junit.Assert._
import org.junit.Test

class OptionValidationExpressionTest {
  val callback = new OptionTestCallback()
  callback.setBooleanValue("FLAG_ONE", true)
  callback.setBooleanValue("FLAG_TWO", false)
  callback.setCategoryId("MODE", "FAST")
  val parser = new OptionValidationParser()
  parser.setCallback(callback)

  /**
   * Calling get on the parse result makes a failed parse throw, so the test fails instead of
   * getting no tree.
   */
  def parse(expression: String) = parser.parseItem(expression).get

  @Test
  def evaluatesAgainstTheCallback(): Unit = {
    assertTrue(parse("matches(MODE, FAST) AND NOT value(FLAG_TWO)").eval(callback))
    assertFalse(parse("matches(MODE, SLOW) OR value(FLAG_TWO)").eval(callback))
  }

  @Test
  def listsOptionIdsInOrder(): Unit = {
    // Ids are expected in the order they appear, left to right, including inside parentheses.
    assertEquals(java.util.Arrays.asList("MODE", "FLAG_ONE", "FLAG_TWO"),
      parse("matches(MODE, FAST) OR (value(FLAG_ONE) AND NOT value(FLAG_TWO))").optionIdsList)
  }

  @Test
  def reportsCompilationErrorsOfValueByOptionType(): Unit = {
    assertFalse(parse("value(FLAG_ONE)").hasCompilationErrors(callback))
    // Each expression uses the category option MODE where value() needs a boolean, and exactly one
    // error is expected through NOT, AND or OR.
    for (expression <- Seq("NOT value(MODE)", "value(FLAG_ONE) AND value(MODE)", "value(MODE) OR true")) {
      val tree = parse(expression)
      assertTrue(expression, tree.hasCompilationErrors(callback))
      assertArrayEquals(Array[AnyRef]("option identifier is not of type boolean: MODE"), tree.errorMessages(callback).toArray[AnyRef])
    }
  }

  @Test
  def producesJavaScriptThatKeepsTheGrouping(): Unit = {
    assertEquals("(!((gobyConfig.p_FLAG_ONE.currentValue == true)||(gobyConfig.p_MODE.currentValue == 'FAST'))&&true)",
      parse("NOT (value(FLAG_ONE) OR matches(MODE, FAST)) AND true").produceJavaScript("p"))
    // value(MODE) is expected to render as the literal false.
    assertEquals("!false", parse("NOT value(MODE)").produceJavaScript("p"))
  }
}
