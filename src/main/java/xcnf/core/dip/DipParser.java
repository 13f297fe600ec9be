/*
 * Turns DIP expression text into a tree of IDipNode objects along two recursive-descent paths that
 * share the literal, variable and function helpers. parseExpr drives parse and parseTerm, which
 * also accept unary - and !, pass each term and operation through getNode as it is built, and
 * require the input to end there. parseSwitch, used for function arguments and inside
 * parseOperand, builds the same operator trees without calling getNode on the terms and operations
 * it assembles. All methods read one Stream and return looked-at symbols with pushbSym, and
 * getOpClass sets operator precedence.
 */
package xcnf.core.dip;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import xcnf.core.dip.func.Decode;
import xcnf.core.dip.func.EndsWith;
import xcnf.core.dip.func.IndexOf;
import xcnf.core.dip.func.LastIndexOf;
import xcnf.core.dip.func.Matches;
import xcnf.core.dip.func.Nvl;
import xcnf.core.dip.func.ReplaceAll;
import xcnf.core.dip.func.ReplaceFirst;
import xcnf.core.dip.func.StartsWith;
import xcnf.core.dip.func.Strlen;
import xcnf.core.dip.func.Substr;
import xcnf.core.dip.func.ToBoolean;
import xcnf.core.dip.func.ToDate;
import xcnf.core.dip.func.ToDouble;
import xcnf.core.dip.func.ToInteger;
import xcnf.core.dip.func.ToLong;
import xcnf.core.dip.func.ToLower;
import xcnf.core.dip.func.ToString;
import xcnf.core.dip.func.ToUpper;
import xcnf.core.dip.func.Trim;
import xcnf.core.parser.Stream;
import xcnf.core.parser.Symbol;

/**
 * Der DipParser wandelt eine DIP-Notation in einen Baum von IDipNodes um und
 * liefert den resultierenden Knoten zurück.
 */
@Deprecated(forRemoval=false)
public final class DipParser {
  
  /** Unknown operator. */
  private static final String UNKOWN_OPERATOR = "unknwon operator";
  
  /** Eingebaute Funktionen nach Name. */
  private static final Map<String, Class<? extends FunctionNode>> BUILD_IN_FUNCTION_NAME_TO_CLASS;
  static {
    // Filled once here and only read afterwards; names match case-sensitively, and getFunction
    // checks this map before the params, so these names shadow a parameter function of the same
    // name.
    BUILD_IN_FUNCTION_NAME_TO_CLASS = new HashMap<>();
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("decode", Decode.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("endsWith", EndsWith.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("indexOf", IndexOf.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("lastIndexOf", LastIndexOf.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("matches", Matches.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("nvl", Nvl.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("replaceAll", ReplaceAll.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("replaceFirst", ReplaceFirst.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("startsWith", StartsWith.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("strlen", Strlen.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("substr", Substr.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("toBoolean", ToBoolean.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("toDate", ToDate.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("toDouble", ToDouble.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("toInteger", ToInteger.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("toLong", ToLong.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("toLower", ToLower.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("toString", ToString.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("toUpper", ToUpper.class);
    BUILD_IN_FUNCTION_NAME_TO_CLASS.put("trim", Trim.class);
  }

  private DipParser() {
  }

  /**
   * parses an expression.
   *
   * @param expr expression as string
   * @return expression node
   * @throws DipException iff parsing went wrong
   */
  public static IDipNode parseExpr(final String expr, IParams params) throws DipException {
    final Stream stream = new Stream("dip");
    stream.parse(expr);
    IDipNode res = parse(stream, params);

    // Nur ein Ausdruck ist erlaubt, danach müssen die Eingabe Symbole
    // erschöpft sein.
    Symbol sym = stream.nextSymbol();
    // parse stops at the first symbol that is not a binary operator and pushes it back, so for "1
    // 2" the second number is read here and reported as unparsed remainder.
    if (sym.getType() != Symbol.EOF_SYM) {
      throw createErr("unparsed remainder", stream, sym);
    }
    return res;
  }

  /**
   * <pre>
   * <code>
   * Expression:
   * -        Term  (ExpressionEnd | Operator Expression)
   * </code>
   * </pre>
   */
  private static IDipNode parse(Stream stream, IParams params) throws DipException {
    // The start operator -1 has class -1 in getOpClass, below every real operator, so a call made
    // with it never stops at an operator and is the only kind of level that reaches the ternary
    // branch.
    return parse(stream, params, -1);
  }

  /**
   * Precedence climbing: an operator whose class exceeds the pending one is parsed into the right
   * operand by recursion, anything else ends this level. For 1 + 2 * 3 the call for + reads 2,
   * sees * (9 > 8), recurses for 3 and returns 2 * 3, giving 1 + (2 * 3); for 5 - 2 - 1 the inner
   * call stops at the second - (8 <= 8), so the loop here builds (5 - 2) - 1.
   */
  private static IDipNode parse(Stream stream, IParams params, int operator) throws DipException {
    IDipNode node1 = null; // knoten 1
    IDipNode node2 = null; // knoten 2
    int op1 = -1; // operator

    node1 = parseTerm(stream, params);
    op1 = parseBinaryOperator(stream);

    while (op1 != -1) {
      // The operator goes back to the stream so the outer level reads it again;
      // pushbBinaryOperator knows how many symbols it took.
      if (getOpClass(op1) <= getOpClass(operator)) {
        pushbBinaryOperator(stream, op1);
        break;
      }
      // An operator code of 0 hands the rest to parseThenElse with node1, everything built so far
      // at this level, as the condition. At nested levels IF_OP (class 0) is caught by the class
      // test above and pushed back first.
      if (op1 == 0) {
        return parseThenElse(node1, stream, params, -1);
      }
      node2 = parse(stream, params, op1);
      // getNode lets the operation replace itself before it becomes the left operand of the next
      // round.
      node1 = new OperationNode(node1, op1, node2).getNode(params, null);
      op1 = parseBinaryOperator(stream);
    }
    return node1;
  }

  /**
   * <pre>
   * <code>
   * Term:
   * -        Name ("."Name | "[" Expression "]")
   * -        Number
   * -        StringLiteral
   * -        "(" Expression ")"
   * -        VariableReference
   * -        "none"
   * -        "-" Term
   * -        "!" Term
   * </code>
   * </pre>
   */
  private static IDipNode parseTerm(Stream stream, IParams params) throws DipException {
    IDipNode res = null; // Ergebnis
    Symbol sym = null; // Symbole

    // Term hat immer ein 1tes Symbol.
    sym = stream.nextSymbol();
    // Funktion, Variable oder Attribut
    if (Symbol.isNameOrKeyw(sym.getType())) {
      // A plain variable has already absorbed any dotted path in parseVariable, so the period case
      // applies after a function call or a true, false or none literal; only one . or [ ] suffix
      // is taken per term.
      res = parseNameTerm(stream, sym, params);
      // Attribute und Elemente wollen bearbeitet werden.
      sym = stream.nextSymbol();
      switch (sym.getType()) {
        case Symbol.PERIOD_SYM:
          sym = stream.nextSymbol();
          if (!Symbol.isNameOrKeyw(sym.getType())) {
            throw createErr("missing attribute name", stream, sym);
          }
          // Attribut bestimmen.
          res = new AttributeNode(res, sym.getValue());
          break;
        case Symbol.LBRACK_SYM:
          // Element an der Indexposition [key].
          IDipNode index = parse(stream, params);
          // The index is a full parse, so it may hold operators or a ternary.
          res = new ElementNode(res, index);
          sym = stream.nextSymbol();
          if (sym.getType() != Symbol.RBRACK_SYM) {
            throw createErr("missing ]", stream, sym);
          }
          break;
        default:
          // Symbol zurück geben.
          stream.pushbSym();
          break;
      }
    }
    else {
      switch (sym.getType()) {
        case Symbol.LPARENTH_SYM:
          res = parse(stream, params);
          sym = stream.nextSymbol();
          if (sym.getType() != Symbol.RPARENTH_SYM) {
            throw createErr("missing )", stream, sym);
          }
          break;
        case Symbol.INT_SYM:
          res = parseNumberTerm(stream, sym);
          break;
        case Symbol.STRING_SYM:
          res = parseStringTerm(sym);
          break;
        case Symbol.AT_SYM:
        case Symbol.DOLLAR_SYM:
          // The first character of the @ or $ symbol becomes the escape handed to VariableNode;
          // plain names get a space instead.
          res = parseVariable(stream, null, sym.getValue().charAt(0), params);
          break;
        case Symbol.NULL_KEYW:
          res = new ConstantNode(IDipNode.NULL_TYPE, null);
          break;
        case Symbol.HYPHEN_SYM: // Minus
          sym = stream.nextSymbol();
          // A second hyphen is rejected, so --x is an error, while -(-x) still parses through the
          // parenthesis case.
          if (sym.getType() == Symbol.HYPHEN_SYM) {
            throw createErr("invalid token '-'", stream, sym);
          }
          stream.pushbSym();
          // The operand is a single term, so -a + b becomes (-a) + b.
          res = new MinusNode(parseTerm(stream, params), IDipNode.MINUS_OP);
          break;
        case Symbol.EXCLAM_SYM:
          // Operator Negation
          res = new NegNode(2, parseTerm(stream, params));
          break;
        default:
          throw createErr("invalid expression", stream, sym);
      }
    }
    // Term kann auf einen Knoten reduziert werden.
    return res.getNode(params, null);
  }

  /**
   * <pre>
   * <code>
   * "?" Expression ":" Expression
   * </code>
   * </pre>
   * 
   * @param ifTerm in case of true return trueTerm forelse
   */
  private static IDipNode parseThenElse(IDipNode ifTerm, Stream stream, IParams params, int op) throws DipException {
    IDipNode trueTerm = null;
    IDipNode falseTerm = null;

    // Both branches use the operator passed in (-1 from parse), so each may hold any operators and
    // further ternaries; the true branch ends at the colon because parseBinaryOperator pushes back
    // symbols it does not know. a ? b : c ? d : e therefore becomes a ? b : (c ? d : e).
    trueTerm = parse(stream, params, op);
    Symbol sym = stream.nextSymbol();
    if (sym.getType() != Symbol.COLON_SYM) {
      throw createErr("invalid expression", stream, sym);
    }
    falseTerm = parse(stream, params, op);

    return new SwitchNode(ifTerm, trueTerm, falseTerm).getNode(params, null);
  }

  /**
   * Peeks one symbol further for <=, >=, != and == and pushes it back when it does not complete
   * the operator; a lone = or a ! not followed by = is an error, reported at the first symbol by
   * pushing both back and reading it again.
   */
  private static int parseBinaryOperator(Stream stream) throws DipException {
    Symbol sym = null;

    sym = stream.nextSymbol();
    switch (sym.getType()) {
    case Symbol.LESS_SYM: // '<' & '<='
      sym = stream.nextSymbol();
      if (sym.getType() == Symbol.EQUAL_SYM) {
        return IDipNode.LESS_EQUAL_OP;
      }
      stream.pushbSym();
      return IDipNode.LESS_OP;
    case Symbol.GREATER_SYM: // '>' & '>='
      sym = stream.nextSymbol();
      if (sym.getType() == Symbol.EQUAL_SYM) {
        return IDipNode.GREATER_EQUAL_OP;
      }
      stream.pushbSym();
      return IDipNode.GREATER_OP;
    case Symbol.EXCLAM_SYM: // "!="
      sym = stream.nextSymbol();
      if (sym.getType() == Symbol.EQUAL_SYM) {
        return IDipNode.NOT_EQUAL_OP;
      }
      else {
        stream.pushbSym();
        stream.pushbSym();
        sym = stream.nextSymbol();
        throw createErr(UNKOWN_OPERATOR, stream, sym);
      }
    case Symbol.EQUAL_SYM: // "=="
      sym = stream.nextSymbol();
      if (sym.getType() != Symbol.EQUAL_SYM) {
        stream.pushbSym();
        stream.pushbSym();
        sym = stream.nextSymbol();
        throw createErr(UNKOWN_OPERATOR, stream, sym);
      }
      return IDipNode.EQUAL_OP;
    case Symbol.HYPHEN_SYM:
      return IDipNode.MINUS_OP;
    case Symbol.SLASH_SYM:
      return IDipNode.DIV_OP;
    case Symbol.STAR_SYM:
      return IDipNode.MULT_OP;
    case Symbol.PLUS_SYM:
      return IDipNode.ADD_OP;
    case Symbol.UNKNOWN_SYM:
      // Symbole '&&', '||', '&', '|' und '?'.
      return parseUnkownSymNew(stream, sym);
    default:
      // Symbol zurück geben und end of term melden.
      stream.pushbSym();
      return -1;
    }
  }

  /**
   * Undoes the reads of an operator: two symbols for the doubled operators listed, one for all
   * others. <, > and single & or | peeked a second symbol too, but already pushed it back, so one
   * is right for them.
   */
  private static void pushbBinaryOperator(Stream stream, int op) {
    // Operatoren aus zwei Symbolen
    switch (op) {
    case IDipNode.LOG_OR_OP:
    case IDipNode.LOG_AND_OP:
    case IDipNode.EQUAL_OP:
    case IDipNode.NOT_EQUAL_OP:
    case IDipNode.LESS_EQUAL_OP:
    case IDipNode.GREATER_EQUAL_OP:
      stream.pushbSym();
      stream.pushbSym();
      break;

    default:
      stream.pushbSym();
      break;
    }
  }

  /**
   * Same mapping as parseBinaryOperator with two differences: the first symbol may come in already
   * read, and ) or any unrecognised symbol yields -1 without a pushback, which the caller then
   * does. ? is no operator here, so it ends the chain and reaches parseSwitch.
   */
  private static int parseOperator(Stream stream, Symbol sym) throws DipException {
    Symbol currentSymbol = sym != null ? sym : stream.nextSymbol();

    switch (currentSymbol.getType()) {
    case Symbol.LESS_SYM: // '<' & '<='
      currentSymbol = stream.nextSymbol();
      if (currentSymbol.getType() == Symbol.EQUAL_SYM) {
        return IDipNode.LESS_EQUAL_OP;
      }
      else {
        stream.pushbSym();
        return IDipNode.LESS_OP;
      }
    case Symbol.HYPHEN_SYM:
      return IDipNode.MINUS_OP;
    case Symbol.GREATER_SYM: // '>' & '>='
      currentSymbol = stream.nextSymbol();
      if (currentSymbol.getType() == Symbol.EQUAL_SYM) {
        return IDipNode.GREATER_EQUAL_OP;
      }
      else {
        stream.pushbSym();
        return IDipNode.GREATER_OP;
      }
    case Symbol.EXCLAM_SYM: // "!="
      currentSymbol = stream.nextSymbol();
      if (currentSymbol.getType() == Symbol.EQUAL_SYM) {
        return IDipNode.NOT_EQUAL_OP;
      }
      else {
        stream.pushbSym();
        stream.pushbSym();
        currentSymbol = stream.nextSymbol();
        throw createErr(UNKOWN_OPERATOR, stream, currentSymbol);
      }
    case Symbol.EQUAL_SYM: // "=="
      currentSymbol = stream.nextSymbol();
      if (currentSymbol.getType() != Symbol.EQUAL_SYM) {
        stream.pushbSym();
        stream.pushbSym();
        currentSymbol = stream.nextSymbol();
        throw createErr(UNKOWN_OPERATOR, stream, currentSymbol);
      }
      return IDipNode.EQUAL_OP;
    case Symbol.PLUS_SYM:
      return IDipNode.ADD_OP;
    case Symbol.STAR_SYM:
      return IDipNode.MULT_OP;
    case Symbol.SLASH_SYM:
      return IDipNode.DIV_OP;
    case Symbol.RPARENTH_SYM:
      return -1;
    case Symbol.UNKNOWN_SYM:
      // Symbole '&&', '||', '&' und '|'.
      return parseUnkownSym(stream, currentSymbol);
    default:
      return -1;
    }
  }

  /**
   * <pre>
   *
   * <code>
   * switch: binary ( "?" binary ":" binary )?
   * </code>
   * </pre>
   */
  public static IDipNode parseSwitch(Stream stream, IParams params) throws DipException {
    // Condition and both branches come from parseSwitchOperand, so a nested ternary needs
    // parentheses; unlike parseThenElse the SwitchNode is returned without getNode.
    IDipNode eval = parseSwitchOperand(stream, params);
    Symbol sym= stream.nextSymbol();
    if (sym.getType() == Symbol.EOF_SYM) {
      return eval;
    }
    else if ((sym.getType() == Symbol.UNKNOWN_SYM) && "?".equals(sym.getValue())) {
      IDipNode leftHandNode = parseSwitchOperand(stream, params);
      sym = stream.nextSymbol();
      if (sym.getType() != Symbol.COLON_SYM) {
        throw new DipException(": expected");
      }
      IDipNode rightHandNode = parseSwitchOperand(stream, params);
      return new SwitchNode(eval, leftHandNode, rightHandNode);
    }
    // Any other symbol, such as , or ) after a function argument, belongs to the caller.
    stream.pushbSym();
    return eval;
  }
 
  /**
   * <pre>
   *
   * <code>
   * binary:
   *  operand 
   *  (binary_operator binary)*
   * </code>
   * </pre>
   *
   * @param stream parsed istream
   * @return the operation tree
   * @throws DipException in case of any error
   */
  private static IDipNode parseSwitchOperand(Stream stream, IParams params) throws DipException {
    // Keeps a pending left operand, operator and right operand. Trace for 1 + 2 * 3 - 4: left 1,
    // operator +, right 2; * has class 9 > 8, so right becomes 2 * 3 through parseSwitchBinary,
    // which pushes - back; - has class 8, so left becomes 1 + (2 * 3), right 4, and the result is
    // (1 + 2 * 3) - 4.
    IDipNode leftHandNode = parseOperand(stream, params);
    Symbol sym = stream.nextSymbol();
    // The EOF symbol is consumed here, not pushed back.
    if (sym.getType() == Symbol.EOF_SYM) {
      return leftHandNode;
    }
    int operator = parseOperator(stream, sym); 
    // With no operator following, such as at , ) ? or :, the operand stands alone and the symbol
    // goes back.
    if (operator == -1) {
      stream.pushbSym();
      return leftHandNode;
    }
    
    IDipNode rightHandNode = parseOperand(stream, params);
    sym = stream.nextSymbol();
    
    // An operator of higher class joins the right-hand side, so equal operators group to the
    // left here: 5 - 2 - 1 becomes (5 - 2) - 1, as in parse.
    for (int nextOp = parseOperator(stream, sym);  nextOp != -1;  nextOp = parseOperator(stream, sym)) {
      if (getOpClass(nextOp) > getOpClass(operator)) {
        IDipNode nextNode = parseSwitchBinary(stream, params, nextOp);
        rightHandNode = new OperationNode(rightHandNode, nextOp, nextNode);
      }
      else {
        // A lower- or equal-class operator closes the pending operation on the left, and the next
        // operand becomes the new right-hand side.
        leftHandNode = new OperationNode(leftHandNode, operator, rightHandNode);
        rightHandNode = parseOperand(stream, params);
        operator = nextOp;
      }
      sym = stream.nextSymbol();
    }
    // The symbol that yielded -1 was read by this method and is returned before the final node is
    // built.
    stream.pushbSym();
    return new OperationNode(leftHandNode, operator, rightHandNode);
  }

  /**
   * Parses an operand followed by all operators that bind tighter than the given operator.
   */
  private static IDipNode parseSwitchBinary(Stream stream, IParams params, int operator) throws DipException {
    // Mirrors parse: tighter operators nest to the right, and the first operator not tighter than
    // the given one is pushed back whole. Called for + on 3 * 4 - 5 it nests 3 * 4, stops at - (8
    // <= 8) and returns 3 * 4.
    IDipNode node = parseOperand(stream, params);
    Symbol sym = stream.nextSymbol();
    for (int nextOp = parseOperator(stream, sym);  nextOp != -1;  nextOp = parseOperator(stream, sym)) {
      if (getOpClass(nextOp) <= getOpClass(operator)) {
        pushbBinaryOperator(stream, nextOp);
        return node;
      }
      node = new OperationNode(node, nextOp, parseSwitchBinary(stream, params, nextOp));
      sym = stream.nextSymbol();
    }
    stream.pushbSym();
    return node;
  }

  /**
   * <pre>
   * <code>
   * operand:
   *  Name ("." Name | "[" switch "]")
   *  | Number
   *  | StringLiteral
   *  | "(" switch ")"
   *  | VariableReference
   *  | "none"
   * </code>
   * </pre>
   */
  private static IDipNode parseOperand(Stream stream, IParams params) throws DipException {
    // Same shape as parseTerm without unary - and !, using parseSwitch inside brackets and
    // parentheses and returning the operand without a getNode call.
    IDipNode res = null; // Ergebnis
    Symbol sym = null; // Symbole

    sym = stream.nextSymbol();
    // Funktion, Variable oder  Attribut
    if (Symbol.isNameOrKeyw(sym.getType())) {
      res = parseNameTerm(stream, sym, params);
      // Attribute und Elemente wollen bearbeitet werden.
      sym = stream.nextSymbol();
      switch (sym.getType()) {
        case Symbol.PERIOD_SYM:
          sym = stream.nextSymbol();
          if (!Symbol.isNameOrKeyw(sym.getType())) {
            throw createErr("missing attribute name", stream, sym);
          }
          // Attribut bestimmen.
          res = new AttributeNode(res, sym.getValue());
          break;
        case Symbol.LBRACK_SYM:
          // Element an der Indexposition [key].
          IDipNode index = parseSwitch(stream, params);
          res = new ElementNode(res, index);
          sym = stream.nextSymbol();
          if (sym.getType() != Symbol.RBRACK_SYM) {
            throw createErr("missing ]", stream, sym);
          }
          break;
        default:
          // Symbol zurück geben.
          stream.pushbSym();
          break;
      }
    }
    else {
      switch (sym.getType()) {
        case Symbol.LPARENTH_SYM:
          res = parseSwitch(stream, params);
          sym = stream.nextSymbol();
          if (sym.getType() != Symbol.RPARENTH_SYM) {
            throw createErr("missing )", stream, sym);
          }
          break;
        case Symbol.INT_SYM:
          res = parseNumberTerm(stream, sym);
          break;
        case Symbol.STRING_SYM:
          res = parseStringTerm(sym);
          break;
        case Symbol.AT_SYM:
        case Symbol.DOLLAR_SYM:
          res = parseVariable(stream, null, sym.getValue().charAt(0), params);
          break;
        case Symbol.NULL_KEYW:
          res = new ConstantNode(IDipNode.NULL_TYPE, null);
          break;
        default:
          throw createErr("invalid expression", stream, sym);
      }
    }
    return res;
  }

  /**
   * gibt die Wertigkeit eines Operators an.
   * 
   * @param operand
   * @return the value
   */
  private static int getOpClass(int operand) {
// @formatter:off
    switch (operand) {
      // Higher classes bind tighter: * and / (9), + and - (8), comparisons (7), equality (6), &
      // (5), | (4), && (3), || (2), ternary 0; unknown codes, including the -1 start value, get -1
      // and bind loosest.
      case IDipNode.IF_OP:
        return 0;
      case IDipNode.THEN_ELSE_OP:
        return 1;
      case IDipNode.LOG_OR_OP:
        return 2;
      case IDipNode.LOG_AND_OP:
        return 3;
      case IDipNode.EQUAL_OP:
      case IDipNode.NOT_EQUAL_OP:
        return 6;
      case IDipNode.LESS_OP:
      case IDipNode.LESS_EQUAL_OP:
      case IDipNode.GREATER_OP:
      case IDipNode.GREATER_EQUAL_OP:
        return 7;
      case IDipNode.ADD_OP:
      case IDipNode.MINUS_OP:
        return 8;
      case IDipNode.MULT_OP:
      case IDipNode.DIV_OP:
        return 9;
      case IDipNode.BIT_OR_OP:
        return 4;
      case IDipNode.BIT_AND_OP:
        return 5;
      default: 
        return -1;
    }
// @formatter:on
  }

  /**
   * <pre>
   * <code>
   * Name:
   * -        Letter {Letter | Digit}  // not a keyword or a reserved literal
   * </code>
   * </pre>
   */
  private static IDipNode parseNameTerm(Stream stream, Symbol sym, IParams params) throws DipException {
    // nullToEmpty keeps the string switch from failing on a symbol without text, which then falls
    // to the default branch.
    final String value = Strings.nullToEmpty(sym.getValue());  // Represent null as an empty string literal.
    final Symbol nextSym;
    
    switch (value) {
      case "true":
        return new ConstantNode(IDipNode.BOOLEAN_TYPE, Boolean.TRUE);
      case "false":
        return new ConstantNode(IDipNode.BOOLEAN_TYPE, Boolean.FALSE);
      case "none":
        return new ConstantNode(IDipNode.NONE_TYPE, null);
      default:
        // Funktion oder Variable
        nextSym = stream.nextSymbol();
        stream.pushbSym();
        if (nextSym.getType() == Symbol.LPARENTH_SYM) {
          return parseFunction(stream, sym, params);
        } 
        else {
          return parseVariable(stream, sym, ' ', params);
        }
    }
  }
  /**
   * <pre>
   * <code>
   * Number:
   * -        Digit {Digit} ["L"]
   * </code>
   * </pre>
   */
  private static IDipNode parseNumberTerm(Stream stream, Symbol sym) {
    final Object value2;
    final int type;
    // The symbol from getResetSym is only inspected, and nextSymbol consumes it when it is L: 5L
    // gives a Long of LONG_TYPE, 5 an Integer. Without the suffix, digits beyond int range make
    // Integer.valueOf throw NumberFormatException.
    final Symbol nextSym = stream.getResetSym();

    if ("L".equals(nextSym.getValue())) {
      stream.nextSymbol();
      value2 = Long.valueOf(sym.getValue());
      type = IDipNode.LONG_TYPE;
    }
    else {
      value2 = Integer.valueOf(sym.getValue());
      type = IDipNode.INTEGER_TYPE;
    }  
    return new ConstantNode(type, value2);
  }

  /**
   * <pre>
   * <code>
   * StringLiteral:
   *         Quote {Character} Quote
   * </code>
   * </pre>
   */
  private static IDipNode parseStringTerm(Symbol sym) {
    // The token text still carries both quote characters, which substring strips; a five-character
    // token yields its middle three, and the text needs at least two characters.
    final int valueLength = sym.getValue().length();
    final String value = sym.getValue().substring(1, valueLength - 1);
    
    return new ConstantNode(IDipNode.STRING_TYPE, value);
  }

  /**
   * <pre>
   * <code>
   * VariableReference:
   *   [Number] Name {"." Name}
   * </code>
   * </pre>
   */
  private static IDipNode parseVariable(Stream stream, Symbol sym, char escape, IParams params) throws DipException {
    final String name;
    Symbol symbol;
    int src = 0;

    // sym is the name for plain variables; after @ or $ it is null and the name is read here.
    // Tokens @, 3, a, ., b give VariableNode('@', 3, "a.b"): a leading number is the source
    // (default 0) and periods are appended to the name.
    symbol = sym != null ? sym : stream.nextSymbol();
    if (symbol.getType() == Symbol.INT_SYM) {
      // Quellangabe als Zahl vor dem Namen.
      src = Integer.parseInt(symbol.getValue());
      symbol = stream.nextSymbol();
    }
    if (!Symbol.isNameOrKeyw(symbol.getType())) {
      throw new DipException("name expected");
    }
    // Namen aufbauen
    StringBuilder nameBuffer = new StringBuilder(symbol.getValue());
    symbol = stream.nextSymbol();
    
    while (symbol.getType() == Symbol.PERIOD_SYM) {
      nameBuffer.append(symbol.getValue());
      symbol = stream.nextSymbol();
      if (!Symbol.isNameOrKeyw(symbol.getType())) {
        throw new DipException("name expected");
      }
      nameBuffer.append(symbol.getValue());
      symbol = stream.nextSymbol();
    }
    // The first symbol that is not a period ends the name and goes back.
    stream.pushbSym();
    name = nameBuffer.toString();
    return new VariableNode(escape, src, name).getNode(params, null);
  }

  /**
   * <pre>
   * <code>
   * Function:
   *   Name'('[FunctionArg{,FunctionArg}]')'
   * </code>
   * </pre>
   */
  private static IDipNode parseFunction(Stream stream, Symbol sym, IParams params) throws DipException {
    IDipNode[] arg = null;
    Symbol currentSymbol = sym;
    
    // An unknown name is reported at the name itself, before the ( that parseNameTerm only peeked
    // is read again.
    FunctionNode functionNode = getFunction(currentSymbol.getValue(), params);
    if (functionNode == null) {
      throw createErr("unknown function", stream, currentSymbol);
    }
    
    currentSymbol = stream.nextSymbol();
    if (currentSymbol.getType() != Symbol.LPARENTH_SYM) {
      throw createErr("missing (", stream, currentSymbol);
    }
    
    // -1 marks a variable argument count; any other value is the largest number of arguments
    // parseArgs accepts.
    int argCount = functionNode.getArgCount(); 
    if (argCount != -1) {
      arg = parseArgs(stream, null, argCount, params);
    }
    else {
      // Funktion mit variabler Argumentanzahl.
      arg = parseVariableArgs(stream, null, params);
    }
    functionNode.setArguments(arg);
    // getNode runs only once the arguments are in place.
    return functionNode.getNode(params, null);
  }

  private static FunctionNode getFunction(final String type, IParams params) throws DipException {
    Class<? extends FunctionNode> buildInFunctionClass;
    
    buildInFunctionClass = BUILD_IN_FUNCTION_NAME_TO_CLASS.get(type);
    if (buildInFunctionClass != null) {
       try {
         // A fresh instance per call, since each node carries its own arguments.
         return buildInFunctionClass.newInstance();
       }
       catch (IllegalAccessException | InstantiationException failure) {
         throw new DipException(failure);
       }
    }
    // Sonst Funktion aus den Parametern.
    return params.getFunction(type);
  }

  /**
   * <pre>
   * <code>
   * FunctionArg:
   *         Expression
   * </code>
   * </pre>
   */
  private static IDipNode[] parseArgs(Stream stream, Symbol sym, final int argCount, IParams params) throws DipException {
    // The array starts at the maximum argCount and is trimmed when ) comes early: with argCount 3,
    // f(a, b) reads a and the comma, then b and ), and returns a copy of length 2. A further
    // argument past argCount is reported as missing ). An immediate ) skips the loop, leaving all
    // argCount slots null.
    IDipNode[] arg = new IDipNode[argCount];
    Symbol currentSymbol = sym != null ? sym : stream.nextSymbol();

    int count = 0;
    while (currentSymbol.getType() != Symbol.RPARENTH_SYM) {
      // DIP Ausdruck einlesen.
      stream.pushbSym();
      arg[count] = parseSwitch(stream, params);
      // Symbol für Folge bestimmen.
      currentSymbol = stream.nextSymbol();
      // belegte Elemente zählen.
      count++;    
      if (count >= argCount) {
        // Nur Ende erlaubt.
        if (currentSymbol.getType() != Symbol.RPARENTH_SYM) {
          throw createErr("missing )", stream, currentSymbol);
        }
        break;
      }
      else if (currentSymbol.getType() != Symbol.RPARENTH_SYM) {
        if (currentSymbol.getType() == Symbol.COMMA_SYM) {
           // Zum nächsten DIP Ausdruck.
          currentSymbol = stream.nextSymbol();
        }
        else {
           throw createErr("missing ,", stream, currentSymbol);
        }
      }
      else {
        // Belegte Elemente herauspacken.
        IDipNode[] argCopy = arg;
        arg = new IDipNode[count];
        for (int i = 0; i < count; i++) {
          arg[i] = argCopy[i];
        }
        break;
      }
    }
    return arg;
  }
  
  /**
   * for functions with variable arguments
   * 
   * @param stream
   * @param params
   * @return args for a function
   * @throws DipException general error
   */
  private static IDipNode[] parseVariableArgs(Stream stream, Symbol sym, IParams params) throws DipException {
    IDipNode arg[] = null;
    List<IDipNode> argList = null;
    Symbol currentSymbol = sym != null ? sym : stream.nextSymbol();

    //Wenn Null keine Argumente.
    if (currentSymbol.getType() == Symbol.RPARENTH_SYM) {
      // Empty parentheses give an empty array, not null.
      return new IDipNode[0];
    }
    int count = 0;
    argList = new ArrayList<>();
    // Ends on ), which packs the list into an array, or on EOF after a comma, reported below as
    // missing ); EOF right after an argument is reported as missing , instead.
    while (currentSymbol.getType() != Symbol.EOF_SYM) {
      // Werte einlesen.
      stream.pushbSym();
      argList.add(parseSwitch(stream, params));
      currentSymbol = stream.nextSymbol();
      count++;
      if (currentSymbol.getType() == Symbol.RPARENTH_SYM) {
        // Belegte Elemente herauspacken.
        arg = new IDipNode[count];
        for (int i = 0; i < count; i++) {
          arg[i] = argList.get(i);
        }
        break;
      }
      else if (currentSymbol.getType() == Symbol.COMMA_SYM) {
         // Zum nächsten DIP Ausdruck.
        currentSymbol = stream.nextSymbol();
      }
      else {
        throw createErr("missing ,", stream, currentSymbol);
      }
    }
    
    if (currentSymbol.getType() != Symbol.RPARENTH_SYM) {
      throw createErr("missing )", stream, currentSymbol);
    }
    return arg;
  }

  /**
   * Bestimmt den Operator zu einem unbekannten Symbol ('&&', '&', '||', '|', '?').
   */
  private static int parseUnkownSymNew(Stream stream, Symbol sym) {
    Symbol currentSymbol = sym;

    // & and | peek one more symbol: a second & or | makes the logical operator, otherwise the peek
    // is pushed back and the bitwise one returned; ? maps to IF_OP and anything else to -1 without
    // a read.
    switch (currentSymbol.getValue().charAt(0)) {
      // Symbole '&&' & '||'.
      case '&':
        currentSymbol = stream.nextSymbol();
        if (currentSymbol.getType() == Symbol.UNKNOWN_SYM && "&".equals(currentSymbol.getValue())) {
          return IDipNode.LOG_AND_OP;
        }
        stream.pushbSym();
        return IDipNode.BIT_AND_OP;
      case '|':
        currentSymbol = stream.nextSymbol();
        if (currentSymbol.getType() == Symbol.UNKNOWN_SYM && "|".equals(currentSymbol.getValue())) {
          return IDipNode.LOG_OR_OP;
        }
        stream.pushbSym();
        return IDipNode.BIT_OR_OP;
      case '?':
        return IDipNode.IF_OP;
      default:
        return -1;
    }
  }
  
  /**
   * Bestimmt den Operator zu einem unbekannten Symbol ('&&', '&', '||', '|').
   */
  private static int parseUnkownSym(Stream stream, Symbol sym) {
    Symbol currentSymbol = sym;

    // Differs from parseUnkownSymNew only in treating ? as unknown, which leaves it for
    // parseSwitch.
    switch (currentSymbol.getValue().charAt(0)) {
      // Symbole '&&' & '||'.
      case '&':
        currentSymbol = stream.nextSymbol();
        if (currentSymbol.getType() == Symbol.UNKNOWN_SYM && "&".equals(currentSymbol.getValue())) {
          return IDipNode.LOG_AND_OP;
        }
        stream.pushbSym();
        return IDipNode.BIT_AND_OP;
      case '|':
        currentSymbol = stream.nextSymbol();
        if (currentSymbol.getType() == Symbol.UNKNOWN_SYM && "|".equals(currentSymbol.getValue())) {
          return IDipNode.LOG_OR_OP;
        }
        stream.pushbSym();
        return IDipNode.BIT_OR_OP;
      default:
        return -1;
    }
  }

  /**
   * Kopieren eines Wertes von <code>src</code> nach <code>dst</code>. Wenn für
   * <code>dst</code> <code>null</code> übergeben wird, wird eine neue
   * Konstante angelegt, die vom Typ des <code>src</code>-Knotens ist.
   * 
   * @param src Quellknoten
   * @param dst Zielknoten
   * @param params
   * @return ein ConstantNode, dst ist null; sonst dst
   */
  static IDipNode copyValue(IDipNode src, IDipNode dst, IParams params) throws DipException {
    final IDipValue srcValue;
    final IDipValue dstValue;

    // src is always evaluated; with a null dst its current pair is captured in a new ConstantNode.
    // Otherwise dst is evaluated first and then overwritten, so for a ConstantNode the copy
    // replaces the freshly reset initial pair until its next evaluate.
    srcValue = src.evaluate(params);

    if (dst == null) {
      return new ConstantNode(srcValue.getType(), srcValue.getValue());
    }
    dstValue = dst.evaluate(params);

    dstValue.setType(srcValue.getType());
    dstValue.setValue(srcValue.getValue());

    return dst;
  }

  /**
   * Liest den Konstanten Typ des Wertes aus.
   * 
   * @param value der Wert
   * @return der konstanten Dip Typ
   */
  public static int getDipType(Object value) {
    // Checks run from null to arrays; any other object, including numbers besides Integer, Long
    // and Double (a Short, say), counts as STRUCT_TYPE, the type AttributeNode needs for field
    // access.
    if (value == null) {
      return IDipNode.NULL_TYPE;
    }
    if (value instanceof Boolean) {
      return IDipNode.BOOLEAN_TYPE;
    }
    if (value instanceof Integer) {
      return IDipNode.INTEGER_TYPE;
    }
    if (value instanceof Long) {
      return IDipNode.LONG_TYPE;
    }
    if (value instanceof Double) {
      return IDipNode.DOUBLE_TYPE;
    }
    if (value instanceof String) {
      return IDipNode.STRING_TYPE;
    }
    if (value instanceof Date) {
      return IDipNode.DATE_TYPE;
    }
    if (value.getClass().isArray()) {
      return IDipNode.ARRAY_TYPE;
    }
    return IDipNode.STRUCT_TYPE;
  }
  
  private static DipException createErr(final String msg, Stream stream, Symbol sym) {
    return new DipException(makeErrMsg(msg, stream, sym));
  }

  /**
   * Creates an error message. 
   * 
   * @param msg error message
   * @param stream parsed stream
   * @param sym 
   * @return error message
   */
  private static String makeErrMsg(String msg, Stream stream, Symbol sym) {
    // Quotes the input from position 0 up to the offending symbol, so the message shows how far
    // parsing got before the reason.
    final String prefix = "*** ung\u00fcltiger DIP-Ausdruck: \"";
    final String suffix = "...\"  ***  ";
    return prefix + stream.getString(0, sym.getPos()) + suffix + msg + " ***";
  }

}
