package org.vallafen.optval

import scala.util.matching.Regex

/**
 * Parser for option validation expression. Option validation expression are boolean expressions
 * to specify requirement among program options. The program evaluate the validation expression
 * to check the validity of the option values provided at the command line.
 * The expresions can depend on the value of the options and the presence/absence of options.
 * The pseudo-Bnf below describes the syntax for expressions.
 *
 * Id -> [A-Z_]+
 * Term -> NOT Term | (Exp) | matches(Id, Id) | value(Id) | true | false
 * Exp ->  Term AND ... AND Term | Term OR ... OR Term | Term
 *
 * An example expression would look like this:
 * matches(FLAG_ONE, CATEGORY) OR value(FLAG_TWO)
 * (true AND false) OR false
 *
 */
class OptionValidationParser extends DebugRegexParsers {
    
    @scala.beans.BeanProperty
    var callback: OptionCallback = new OptionTestCallback();

    /**
     * Digits and lowercase letters are not accepted in identifiers.
     */
    def anId = """[A-Z_]+""".r ^^ {
        case s => s
    }

    def aTrueConstant = "true" ^^ {
        case s => EConst(s.toBoolean)
    }

    def aFalseConstant = "false" ^^ {
        case s => EConst(s.toBoolean)
    }

    def aConstant = aTrueConstant | aFalseConstant ^^ {
        case s => s
    }

    def term: Parser[OptionValidationExpression] = "(" ~> anExp <~ ")" |
            matchOptionExpression | valueOptionExpression | notExpression | aTrueConstant | aFalseConstant

    def notExpression: Parser[OptionValidationExpression] = "NOT" ~ term ^^ {
        case "NOT" ~ expression => {
            ENot(expression)
        }
    }

    /**
     * For "a AND b AND c", list holds a and b, and e is c.
     */
    def anAndExpression: Parser[OptionValidationExpression] = rep1(term <~ "AND") ~ term ^^ {
        case list ~ e => {
            EAndList(list, e);
        }
    }

    def matchOptionExpression: Parser[OptionValidationExpression] = "matches" ~ "(" ~ anId ~ "," ~ anId ~ ")" ^^ {
        case "matches" ~ "(" ~ optionId ~ "," ~ categoryId ~ ")" => {
            EMatchesOption(optionId, categoryId)
        }
    }

    def valueOptionExpression: Parser[OptionValidationExpression] = "value" ~ "(" ~ anId ~ ")" ^^ {
        // A non-boolean option still parses; it yields an ErrorMessage node that surfaces through
        // hasCompilationErrors. The callback must therefore be set before parsing.
        case "value" ~ "(" ~ optionId ~ ")" => if (callback.isBoolean(optionId)) EValueOption(optionId) else
            ErrorMessage(optionId, "option identifier is not of type boolean: " + optionId)
    }

    def anOrExpression: Parser[OptionValidationExpression] = rep1(term <~ "OR") ~ term ^^ {
        case list ~ final_expression => {
            EOrList(list, final_expression);
        }
    }

    /**
     * AND is tried before OR, and each needs at least one operator, so a lone term falls through
     * to term. Mixing AND and OR without parentheses leaves input unconsumed and fails.
     */
    def anExp: Parser[OptionValidationExpression] = anAndExpression | anOrExpression | term

    /**
     * parseAll fails unless the whole string is consumed.
     */
    def parseItem(str: String): ParseResult[OptionValidationExpression] = parseAll(anExp, str)

    def test(exprstr: String) = {

        parseItem(exprstr) match {
            case Success(tree, _) => {
                // Errors are checked first so that eval never runs on a tree that contains an
                // ErrorMessage.
                if (tree.hasCompilationErrors(callback)) {
                    tree.errorMessages(callback).foreach {
                        e => println("Error: " + e)
                    }
                } else {
                    println("Success Tree: " + tree)
                    println("Eval: " + tree.eval(callback))
                }
            }
            case e: NoSuccess => Console.err.println(e)
        }
    }
}
