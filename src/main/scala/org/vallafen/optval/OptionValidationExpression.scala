/*
 * Models a small boolean language over plugin options as a tree of expressions that can be
 * evaluated against an OptionCallback, checked for errors, and turned into a JavaScript condition.
 * Leaves read an option's boolean value or category from the callback, or hold a constant or an
 * error message. NOT, AND, OR and their list forms combine subtrees. Success nodes gather error
 * messages and option ids from their children, while the Failure branch reports errors of its own.
 * produceJavaScript walks the same tree and maps each node to a fragment that reads gobyConfig
 * fields named by plugin id and option id.
 */
package org.vallafen.optval

/**
 * Abstract classes for the internal option validation language.
 */

sealed abstract class OptionValidationExpression {
  def eval(callback: OptionCallback): Boolean

  def hasCompilationErrors(callback: OptionCallback): Boolean

  def errorMessages(callback: OptionCallback): Array[String]

  def optionIds(): Seq[String]

  import scala.collection.JavaConversions._

  /**
   * Appends singleton after every element of list, so a list node's right operand comes last in
   * both evaluation and the generated script.
   */
  def allExpressions(list: List[OptionValidationExpression], singleton: OptionValidationExpression) = {
    list :+ singleton
  }

  /**
   * Wraps optionIds as a java.util.List through JavaConversions; ids come in tree order and repeat
   * when an option is used more than once, since nothing removes duplicates.
   */
  def optionIdsList() = seqAsJavaList(optionIds)

  def produceJavaScript(pluginId: String): String = this match {
    case EOrList(list, right) => {
      val completeList = allExpressions(list, right)
      val stringList = completeList.map(item => item.produceJavaScript(pluginId))
      stringList.foreach(o => println(o))
      // completeList always holds at least the right operand, so head never runs on an empty list.
      // For example, items a, b and c give "(a||b||c)": one pair of parentheses around the joined
      // string keeps its grouping inside AND and NOT.
      "(" + stringList.tail.foldLeft(stringList.head)((result, item) => result + "||" + item) + ")"

    }
    case EAndList(list, right) => {
      val completeList = allExpressions(list, right)
      val stringList = completeList.map(item => item.produceJavaScript(pluginId))
      "(" + stringList.tail.foldLeft(stringList.head)((result, item) => result + "&&" + item) + ")"
    }
    case EConst(value) => value.toString
    // For plugin "p" and option "x" this gives "(gobyConfig.p_x.currentValue == true)".
    case EValueOption(optionId) => String.format("(gobyConfig.%s_%s.currentValue == true)", pluginId, optionId)
    case EMatchesOption(optionId, categoryId) =>
      // categoryId goes between single quotes as written, so the generated condition compares
      // against a JavaScript string literal.
      String.format("(gobyConfig.%s_%s.currentValue == '%s')", pluginId, optionId, categoryId)
    // The operand is not wrapped again: list nodes and option leaves supply their own parentheses,
    // and constants are a bare true or false.
    case ENot(toNegate) => "!" + toNegate.produceJavaScript(pluginId)
    // An ErrorMessage evaluates to false, so its script is false too.
    case ErrorMessage(_, _) => "false"

  }
}

sealed abstract class Success extends OptionValidationExpression {
  def eval(callback: OptionCallback): Boolean

  /**
   * Without an override, errorMessages is empty and this is false. The operator subclasses
   * override errorMessages, so their children's messages make this true.
   */
  def hasCompilationErrors(callback: OptionCallback) = errorMessages(callback).size > 0

  def errorMessages(callback: OptionCallback) = Array[String]()

  def optionIds(): Seq[String] = List[String]()
}

class UnaryOperator(one: OptionValidationExpression) extends Success {
  def eval(callback: OptionCallback) = one.eval(callback)

  override def errorMessages(callback: OptionCallback) = one.errorMessages(callback)

  override def optionIds() = one.optionIds
}

abstract class BinaryOperator(val left: OptionValidationExpression, val right: OptionValidationExpression) extends Success {
  def eval(callback: OptionCallback): Boolean

  /**
   * Left messages come before right ones in the combined array.
   */
  override def errorMessages(callback: OptionCallback) = left.errorMessages(callback) ++ right.errorMessages(callback)

  override def optionIds() = left.optionIds ++ right.optionIds

}

abstract class ListOperator(val list: List[OptionValidationExpression], val right: OptionValidationExpression) extends Success {
  /**
   * Messages keep operand order: each list element's messages in turn, then right's.
   */
  override def errorMessages(callback: OptionCallback) = list.flatMap(e => e.errorMessages(callback)).toArray ++ right.errorMessages(callback)

  override def optionIds(): Seq[String] = list.flatMap(e => e.optionIds) ++ right.optionIds
}

case class EOrList(override val list: List[OptionValidationExpression], override val right: OptionValidationExpression) extends ListOperator(list, right) {
  def eval(callback: OptionCallback) = {
    val values = list.map(_.eval(callback))
    // Every element of list is evaluated first, then right, before the fold. There is no
    // short-circuit, so all callbacks run even when an early element is true.
    values.foldRight(right.eval(callback))(_ || _)
  }
}

case class EAndList(override val list: List[OptionValidationExpression], override val right: OptionValidationExpression) extends ListOperator(list, right) {
  def eval(callback: OptionCallback) = {
    val values = list.map(_.eval(callback))
    // As in EOrList, every operand is evaluated before the fold; list [true, false] with right
    // true gives true && (false && true), which is false.
    values.foldRight(right.eval(callback))(_ && _)
  }
}

case class EOr(override val left: OptionValidationExpression, override val right: OptionValidationExpression) extends BinaryOperator(left, right) {
  /**
   * Scala's || short-circuits, so right is not evaluated when left is true, unlike the list forms.
   */
  override def eval(callback: OptionCallback): Boolean = left.eval(callback) || right.eval(callback)
}

case class EAnd(override val left: OptionValidationExpression, override val right: OptionValidationExpression) extends BinaryOperator(left, right) {
  override def eval(callback: OptionCallback): Boolean = left.eval(callback) && right.eval(callback)
}

case class ENot(toNegate: OptionValidationExpression) extends UnaryOperator(toNegate) {
  override def eval(callback: OptionCallback): Boolean = !toNegate.eval(callback)
}

case class EConst(value: Boolean) extends Success {
  def eval(callback: OptionCallback) = value
}

case class EValueOption(optionId: String) extends Success {
  /**
   * Flags an error when the option is not boolean, separately from errorMessages, which stays
   * empty for this node.
   */
  override def hasCompilationErrors(callback: OptionCallback): Boolean = !callback.isBoolean(optionId)

  /**
   * A non-boolean option evaluates to false without calling getOptionValue.
   */
  def eval(callback: OptionCallback): Boolean = if (callback.isBoolean(optionId))
    callback.getOptionValue(optionId)
  else false

  override def optionIds(): Seq[String] = List(optionId)
}

case class EMatchesOption(optionId: String, categoryId: String) extends Success {
  def eval(callback: OptionCallback): Boolean = callback.getCategoryId(optionId) == categoryId

  override def optionIds(): Seq[String] = List(optionId)
}

sealed abstract class Failure extends OptionValidationExpression {
  def eval(callback: OptionCallback): Boolean

  /**
   * A Failure always reports errors; the messages themselves come from the errorMessages of
   * ErrorMessage.
   */
  def hasCompilationErrors(callback: OptionCallback) = true

  def optionIds(): Seq[String] = List[String]()
}

/**
 * optionId takes no part in eval, errorMessages or optionIds; only message is reported.
 */
case class ErrorMessage(optionId: String, message: String) extends Failure {
  def eval(callback: OptionCallback) = false

  override def errorMessages(callback: OptionCallback) = Array[String](message)
}
