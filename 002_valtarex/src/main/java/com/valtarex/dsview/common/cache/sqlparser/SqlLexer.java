/*
 * Turns the text of a reader into a flat list of tokens for SqlParser. tokenize first reads the
 * whole reader into one string, then walks it once by index. The first character of each token
 * chooses its kind, and the scan takes as many characters as that kind allows. Whitespace only
 * separates tokens. Any character outside the accepted set stops the scan with a ParseException
 * whose offset is a character position in the text. A returned list always ends with an EOF token
 * whose text is empty.
 */
package com.valtarex.dsview.common.cache.sqlparser;

import java.io.IOException;
import java.io.Reader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Splits a WHERE clause of the cache queries into tokens: names (fields and key words), numbers,
 * quoted strings, the parameter mark '?', parentheses, commas and the comparison operators
 * =, &lt;&gt;, !=, &lt;, &gt;, &lt;=, &gt;=.
 */
public class SqlLexer
{
    public static final int NAME = 1;
    public static final int NUMBER = 2;
    public static final int STRING = 3;
    public static final int PARAM = 4;
    public static final int LPAREN = 5;
    public static final int RPAREN = 6;
    public static final int COMMA = 7;
    public static final int OPERATOR = 8;
    public static final int EOF = 9;

    /** A token: its type and text. */
    public static class Token
    {
        public final int type;
        /**
         * For STRING tokens this is the content without the enclosing quotes and with doubled
         * quotes collapsed, for EOF it is empty, and for every other kind it is the source text as
         * written.
         */
        public final String text;

        Token(int type, String text)
        {
            this.type = type;
            this.text = text;
        }

        public String toString()
        {
            return text;
        }
    }

    private final Reader m_reader;

    public SqlLexer(Reader reader)
    {
        m_reader = reader;
    }

    /**
     * All tokens of the text, ending with an EOF token.
     */
    public List<Token> tokenize() throws IOException, ParseException
    {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];
        // Reads in chunks of up to 1024 characters until read returns -1, so the chunk size does
        // not limit the length of the clause.
        for (int n = m_reader.read(buf); n != -1; n = m_reader.read(buf))
        {
            sb.append(buf, 0, n);
        }
        String s = sb.toString();
        List<Token> tokens = new ArrayList<Token>();
        int i = 0;
        while (i < s.length())
        {
            char c = s.charAt(i);
            if (Character.isWhitespace(c))
            {
                i++;
            }
            else if (Character.isLetter(c) || c == '_')
            {
                int nStart = i;
                // Dots belong to a name, so a qualified field such as t.status is one NAME token.
                // Key words are not told apart here; the parser does that.
                while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '.'))
                {
                    i++;
                }
                tokens.add(new Token(NAME, s.substring(nStart, i)));
            }
            else if (Character.isDigit(c) || (c == '-' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1))))
            {
                int nStart = i++;
                // Digits and dots are taken as they come; the parser later turns this text into a
                // BigDecimal.
                while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.'))
                {
                    i++;
                }
                tokens.add(new Token(NUMBER, s.substring(nStart, i)));
            }
            else if (c == '\'')
            {
                StringBuilder sbString = new StringBuilder();
                i++;
                while (true)
                {
                    if (i >= s.length())
                    {
                        throw new ParseException("Unterminated string in: " + s, i);
                    }
                    if (s.charAt(i) == '\'')
                    {
                        // Two quotes in a row stand for one quote in the value, so 'it''s' yields
                        // it's; a single quote ends the string.
                        if (i + 1 < s.length() && s.charAt(i + 1) == '\'')
                        {
                            sbString.append('\'');
                            i += 2;
                            continue;
                        }
                        i++;
                        break;
                    }
                    sbString.append(s.charAt(i++));
                }
                tokens.add(new Token(STRING, sbString.toString()));
            }
            else if (c == '?')
            {
                tokens.add(new Token(PARAM, "?"));
                i++;
            }
            else if (c == '(')
            {
                tokens.add(new Token(LPAREN, "("));
                i++;
            }
            else if (c == ')')
            {
                tokens.add(new Token(RPAREN, ")"));
                i++;
            }
            else if (c == ',')
            {
                tokens.add(new Token(COMMA, ","));
                i++;
            }
            else if (c == '=' || c == '<' || c == '>' || c == '!')
            {
                String szOp = String.valueOf(c);
                // Only a following '=', or a '>' after '<', makes a two-character operator. So
                // "<=" and "<>" are single tokens, while "><" becomes '>' then '<'.
                if (i + 1 < s.length() && (s.charAt(i + 1) == '=' || (c == '<' && s.charAt(i + 1) == '>')))
                {
                    szOp += s.charAt(i + 1);
                }
                // A '!' is accepted only as the start of "!="; on its own it is rejected here.
                if (szOp.equals("!"))
                {
                    throw new ParseException("Unexpected '!' in: " + s, i);
                }
                tokens.add(new Token(OPERATOR, szOp));
                i += szOp.length();
            }
            else
            {
                throw new ParseException("Unexpected '" + c + "' in: " + s, i);
            }
        }
        tokens.add(new Token(EOF, ""));
        return tokens;
    }
}
