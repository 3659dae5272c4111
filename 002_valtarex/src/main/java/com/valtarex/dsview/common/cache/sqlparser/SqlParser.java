/*
 * Builds a tree of Node objects from a WHERE clause by recursive descent over the tokens of a
 * SqlLexer. query takes all tokens at once. Then or, and, not, predicate and operand each consume
 * tokens through the shared index m_nPos, one method per grammar level, so AND binds tighter than
 * OR and NOT tighter than AND. The root is kept for getAST, which returns null before the first
 * call of query. Errors are ParseExceptions whose offset is a token index, not a character
 * position.
 */
package com.valtarex.dsview.common.cache.sqlparser;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Parses a WHERE clause of the cache queries into a tree (getAST after query):
 * <pre>
 * query     := or [ORDER BY ...]
 * or        := and (OR and)*
 * and       := not (AND not)*
 * not       := NOT not | '(' or ')' | predicate
 * predicate := operand ( op operand | IS [NOT] NULL | [NOT] LIKE operand | [NOT] IN '(' operand (',' operand)* ')' )
 * operand   := field | '?' | number | 'string' | NULL | TRUE | FALSE | LOWER '(' operand ')' | UPPER '(' operand ')'
 * </pre>
 * Key words are read in any case. The parameters '?' are numbered from 0 in the order they appear.
 */
public class SqlParser
{
    /** A node of the tree: its kind, its text (operator, field name, literal) and children. */
    public static class Node
    {
        public static final int OR = 1;
        public static final int AND = 2;
        public static final int NOT = 3;
        public static final int COMPARE = 4;
        public static final int IS_NULL = 5;
        public static final int LIKE = 6;
        public static final int IN = 7;
        public static final int FIELD = 8;
        public static final int PARAM = 9;
        public static final int LITERAL = 10;
        public static final int FUNCTION = 11;

        public final int kind;
        public final String text;
        /**
         * For PARAM this holds the parameter's index as an Integer. For LITERAL it holds the
         * converted value: a BigDecimal, String, Boolean or null. Other kinds leave it null.
         */
        public final Object value;
        /**
         * Children are in source order. COMPARE and LIKE hold the left then the right operand, and
         * IN holds the tested operand then each list value. NOT and FUNCTION have one child, and
         * OR and AND have two or more.
         */
        public final List<Node> children = new ArrayList<Node>();

        Node(int kind, String text, Object value)
        {
            this.kind = kind;
            this.text = text;
            this.value = value;
        }

        /**
         * Returns this so a node can be built in one expression, as in new
         * Node(...).add(left).add(right).
         */
        Node add(Node child)
        {
            children.add(child);
            return this;
        }
    }

    private final SqlLexer m_lexer;

    private List<SqlLexer.Token> m_tokens;

    /**
     * Index of the next unread token in m_tokens; each parse method moves it past what it
     * consumes.
     */
    private int m_nPos;

    /**
     * Counter used to number the '?' marks.
     */
    private int m_nParams;

    private Node m_ast;

    public SqlParser(SqlLexer lexer)
    {
        m_lexer = lexer;
    }

    /**
     * Parses the whole clause.
     *
     * @throws ParseException if it is not a clause of the grammar
     */
    public void query() throws IOException, ParseException
    {
        m_tokens = m_lexer.tokenize();
        // The index and the parameter count are reset on each call, so the first '?' of a clause
        // gets 0.
        m_nPos = 0;
        m_nParams = 0;
        m_ast = or();
        if (isKeyword("ORDER"))
        {
            // the order of the rows is not the cache's business: the rest is skipped
            while (peek().type != SqlLexer.EOF)
            {
                m_nPos++;
            }
        }
        // Without ORDER BY, any leftover token is rejected here, such as a stray ')' or a second
        // condition with no AND. After the skip above, EOF is always next.
        expect(SqlLexer.EOF, "end of clause");
    }

    public Node getAST()
    {
        return m_ast;
    }

    private SqlLexer.Token peek()
    {
        return m_tokens.get(m_nPos);
    }

    private boolean isKeyword(String szWord)
    {
        SqlLexer.Token t = peek();
        // Key words are matched against NAME tokens without regard to case, so "and", "And" and
        // "AND" are alike.
        return t.type == SqlLexer.NAME && t.text.equalsIgnoreCase(szWord);
    }

    private SqlLexer.Token expect(int nType, String szWhat) throws ParseException
    {
        SqlLexer.Token t = peek();
        if (t.type != nType)
        {
            // The offset reported is the token's index in the list.
            throw new ParseException("Expected " + szWhat + " but found '" + t.text + "'", m_nPos);
        }
        m_nPos++;
        return t;
    }

    private void expectKeyword(String szWord) throws ParseException
    {
        if (!isKeyword(szWord))
        {
            throw new ParseException("Expected " + szWord + " but found '" + peek().text + "'", m_nPos);
        }
        m_nPos++;
    }

    private Node or() throws ParseException
    {
        Node left = and();
        // A lone operand comes back without an OR node, and a chain is collected into one node. So
        // "a=1 OR b=2 OR c=3" gives one OR with three children rather than nested pairs.
        if (!isKeyword("OR"))
        {
            return left;
        }
        Node node = new Node(Node.OR, "OR", null).add(left);
        while (isKeyword("OR"))
        {
            m_nPos++;
            node.add(and());
        }
        return node;
    }

    /**
     * Same shape as or, one level down, so "a=1 OR b=2 AND c=3" parses as OR(a=1, AND(b=2, c=3)).
     */
    private Node and() throws ParseException
    {
        Node left = not();
        if (!isKeyword("AND"))
        {
            return left;
        }
        Node node = new Node(Node.AND, "AND", null).add(left);
        while (isKeyword("AND"))
        {
            m_nPos++;
            node.add(not());
        }
        return node;
    }

    private Node not() throws ParseException
    {
        if (isKeyword("NOT"))
        {
            m_nPos++;
            // NOT recurses into itself, so NOT NOT x nests two NOT nodes.
            return new Node(Node.NOT, "NOT", null).add(not());
        }
        // Parentheses group whole conditions only and leave no node of their own; inside them
        // parsing restarts at the OR level.
        if (peek().type == SqlLexer.LPAREN)
        {
            m_nPos++;
            Node node = or();
            expect(SqlLexer.RPAREN, "')'");
            return node;
        }
        return predicate();
    }

    private Node predicate() throws ParseException
    {
        // A predicate always starts with an operand, and the token after it chooses the form.
        Node left = operand();
        SqlLexer.Token t = peek();
        if (t.type == SqlLexer.OPERATOR)
        {
            m_nPos++;
            return new Node(Node.COMPARE, t.text, null).add(left).add(operand());
        }
        if (isKeyword("IS"))
        {
            m_nPos++;
            boolean bNot = false;
            if (isKeyword("NOT"))
            {
                m_nPos++;
                bNot = true;
            }
            expectKeyword("NULL");
            Node node = new Node(Node.IS_NULL, "IS NULL", null).add(left);
            // IS NOT NULL is stored as NOT wrapping IS_NULL, so a reader of the tree handles one
            // null test.
            return bNot ? new Node(Node.NOT, "NOT", null).add(node) : node;
        }
        // A NOT at this point must be followed by LIKE or IN; "a NOT = 1" reaches the exception
        // below.
        boolean bNot = false;
        if (isKeyword("NOT"))
        {
            m_nPos++;
            bNot = true;
        }
        Node node;
        if (isKeyword("LIKE"))
        {
            m_nPos++;
            node = new Node(Node.LIKE, "LIKE", null).add(left).add(operand());
        }
        else if (isKeyword("IN"))
        {
            m_nPos++;
            expect(SqlLexer.LPAREN, "'('");
            // The list needs at least one value, and each comma must be followed by another
            // operand.
            node = new Node(Node.IN, "IN", null).add(left).add(operand());
            while (peek().type == SqlLexer.COMMA)
            {
                m_nPos++;
                node.add(operand());
            }
            expect(SqlLexer.RPAREN, "')'");
        }
        else
        {
            throw new ParseException("Expected a comparison but found '" + peek().text + "'", m_nPos);
        }
        return bNot ? new Node(Node.NOT, "NOT", null).add(node) : node;
    }

    private Node operand() throws ParseException
    {
        SqlLexer.Token t = peek();
        // The token is consumed before its kind is checked, so the error offset below is m_nPos -
        // 1, the token that was rejected.
        m_nPos++;
        switch (t.type)
        {
            case SqlLexer.PARAM:
                // Parameters are numbered in the order they appear in the text. In "a = ? AND b IN
                // (?, ?)" they get 0, 1 and 2.
                return new Node(Node.PARAM, "?", Integer.valueOf(m_nParams++));
            case SqlLexer.NUMBER:
                return new Node(Node.LITERAL, t.text, new java.math.BigDecimal(t.text));
            case SqlLexer.STRING:
                return new Node(Node.LITERAL, t.text, t.text);
            case SqlLexer.NAME:
                if (t.text.equalsIgnoreCase("NULL"))
                {
                    // NULL as an operand is a literal whose value is null. So "a = NULL" gives a
                    // COMPARE node, unlike "a IS NULL".
                    return new Node(Node.LITERAL, t.text, null);
                }
                if (t.text.equalsIgnoreCase("TRUE") || t.text.equalsIgnoreCase("FALSE"))
                {
                    return new Node(Node.LITERAL, t.text, Boolean.valueOf(t.text.toLowerCase()));
                }
                // LOWER and UPPER are functions only when a '(' follows; otherwise the word is
                // read as a field name. The function's name is stored in upper case.
                if ((t.text.equalsIgnoreCase("LOWER") || t.text.equalsIgnoreCase("UPPER")) && peek().type == SqlLexer.LPAREN)
                {
                    m_nPos++;
                    Node node = new Node(Node.FUNCTION, t.text.toUpperCase(), null).add(operand());
                    expect(SqlLexer.RPAREN, "')'");
                    return node;
                }
                // Any other name, including a dotted one, becomes a field reference.
                return new Node(Node.FIELD, t.text, null);
            default:
                throw new ParseException("Expected a value but found '" + t.text + "'", m_nPos - 1);
        }
    }
}
