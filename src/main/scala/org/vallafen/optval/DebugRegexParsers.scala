package org.vallafen.optval

import scala.util.parsing.combinator.RegexParsers

/**
 * Base of the option validation parser: the regex parsers of scala-parser-combinators.
 */
trait DebugRegexParsers extends RegexParsers
