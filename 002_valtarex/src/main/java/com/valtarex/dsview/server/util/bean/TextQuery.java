/*
 * Compiles a search string into a tree of AND, OR and NOT nodes over phrase terms, then tests
 * streamed character data against it. The constructor tokenizes the lowercased text, folds
 * parenthesised groups innermost first, combines the remaining tokens left to right, and collects
 * one Pattern per phrase into m_patterns. Callers feed text through update, which advances every
 * pattern and records which phrases have been seen. They then call matches, which evaluates the
 * tree over those recorded flags. reset clears every recorded match.
 */
package com.valtarex.dsview.server.util.bean;

import java.util.ArrayList;

public class TextQuery
{
	Query rootQuery;

	Pattern[] m_patterns;
	
	boolean local = true;
	
	public TextQuery(String text, boolean local)
	{
		this(text);
		this.local = local;
	}
	
	public TextQuery(String text)
	{
		//convert everything to lowercase
		text = text.toLowerCase().trim();

		ArrayList phrases = new ArrayList();

		ArrayList tokens = new ArrayList();
		int tokenStart = 0;
		boolean inQuotes = false;
		for(int x = 0; x < text.length(); x++)
		{
			char ch = text.charAt(x);
			if(ch == '\"')
			{
				if(inQuotes)
				{
					inQuotes = false;
					// The substring runs from the opening quote through the closing one, so a
					// quoted "or" keeps its quotes, never equals an operator word and becomes a
					// phrase.
					PhraseQuery pq = new PhraseQuery(text.substring(tokenStart, x + 1));
					tokens.add(pq);
					phrases.add(pq);
					tokenStart = x + 1;
				}
				else
				{
					inQuotes = true;
				}
			}
			else if(!inQuotes)
			{
				if(Character.isWhitespace(ch))
				{
					if(x > tokenStart)
					{
						String tmp = text.substring(tokenStart, x);
						// Only the bare words or, not and and become operators; anything else
						// becomes a PhraseQuery, e.g. 'cat and dog' gives phrase, "and", phrase.
						if(tmp.equals("or") || tmp.equals("not") || tmp.equals("and"))
							tokens.add(tmp);
						else 
						{
							PhraseQuery pq = new PhraseQuery(tmp);
							tokens.add(pq);
							phrases.add(pq);
						}
					}
					tokenStart = x + 1;
				}
				else if(ch == '(')
				{
					if(x > tokenStart)
					{
						String tmp = text.substring(tokenStart, x);
						if(tmp.equals("or") || tmp.equals("not") || tmp.equals("and"))
							tokens.add(tmp);
						else
						{
							PhraseQuery pq = new PhraseQuery(tmp);
							tokens.add(pq);
							phrases.add(pq);
						}
					}
					tokenStart = x + 1;
					tokens.add("(");
					tokenStart = x + 1;
				}
				else if(ch == ')')
				{
					if(x > tokenStart)
					{
						String tmp = text.substring(tokenStart, x);
						if(tmp.equals("or") || tmp.equals("not") || tmp.equals("and"))
							tokens.add(tmp);
						else
						{
							PhraseQuery pq = new PhraseQuery(tmp);
							tokens.add(pq);
							phrases.add(pq);
						}
					}
					tokenStart = x + 1;
					tokens.add(")");
					tokenStart = x + 1;
				}
			}
		}

		// Flushes the final word; an unclosed quote also ends up here as one phrase, whose leading
		// quote PhraseQuery strips.
		if(text.length() > tokenStart)
		{
			String tmp = text.substring(tokenStart);
			if(tmp.equals("or") || tmp.equals("not") || tmp.equals("and"))
				tokens.add(tmp);
			else
			{
				PhraseQuery pq = new PhraseQuery(tmp);
				tokens.add(pq);
				phrases.add(pq);
			}
		}

//		We now have a list of tokens consisting of phrase queries,
//		the operators not, or, and and, and the subgroup operators ( and ).
//
//		Now we must form queries from these tokens. Subgroups are collapsed
//		into single queries starting with the innermost one, then the
//		remaining top level tokens are combined into the root query.

		while(tokens.contains("("))
		{
			int idx, idx2;
			// lastIndexOf picks the innermost group, since no "(" can follow the last one;
			// removing it shifts the group's contents to start at idx.
			idx = idx2 = tokens.lastIndexOf("(");
			tokens.remove(idx);

			// Finds the first ")" after idx; if there is none, the group runs to the end of the
			// list.
			for(; idx2 < tokens.size() && !tokens.get(idx2).equals(")"); idx2++);
			if(idx2 < tokens.size())
				tokens.remove(idx2);

			// elems counts the tokens inside the group: with one, that token stays in place with
			// its parentheses gone; with zero nothing is added; '(a b)' has elems 2.
			int elems = idx2 - idx;
			if(elems > 1)
			{
				//build a query for this subgroup
				Query cq = null;
				// Terms with no operator between them are joined by OR, and operators bind
				// strictly left to right: 'a or b and c' becomes (a || b) && c.
				String lastop = "or";
				boolean notted = false;
				for(int x = 0; x < elems; x++)
				{
					Object elem = tokens.remove(idx);
					// not negates only the next term; an and or or arriving first cancels it, so
					// 'not and b' yields plain b.
					if(elem.equals("not"))
						notted = true;
					else if(elem.equals("and"))
					{
						notted = false;
						lastop = "and";
					}
					else if(elem.equals("or"))
					{
						notted = false;
						lastop = "or";
					}
					else if(elem.equals("(") || elem.equals(")"))
						; //do nothing
					else
					{
						Query nq = (Query) elem;
						if(notted)
							nq = new NotQuery(nq);
						if(cq == null)
							cq = nq;
						else if(lastop.equals("and"))
							cq = new AndQuery(cq, nq);
						else
							cq = new OrQuery(cq, nq);
						notted = false;
						lastop = "or";
					}
				}
				// A group holding only operators leaves cq null and disappears from the list.
				if(cq != null)
					tokens.add(idx, cq);
			}
		}

		Query cq = null;
		String lastop = "or";
		boolean notted = false;
		int elems = tokens.size();
		for(int x = 0; x < elems; x++)
		{
			Object elem = tokens.remove(0);
			if(elem.equals("not"))
				notted = true;
			else if(elem.equals("and"))
			{
				notted = false;
				lastop = "and";
			}
			else if(elem.equals("or"))
			{
				notted = false;
				lastop = "or";
			}
			else if(elem.equals("(") || elem.equals(")"))
				; //do nothing
			else
			{
				Query nq = (Query) elem;
				if(notted)
					nq = new NotQuery(nq);
				if(cq == null)
					cq = nq;
				else if(lastop.equals("and"))
					cq = new AndQuery(cq, nq);
				else
					cq = new OrQuery(cq, nq);
				notted = false;
				lastop = "or";
			}
		}
		// An empty or operator-only query gets NullQuery, which matches everything.
		if(cq != null)
			rootQuery = cq;
		else
			rootQuery = new NullQuery();

		m_patterns = new Pattern[phrases.size()];
		for(int x  = 0; x < m_patterns.length; x++)
		{
			m_patterns[x] = ((PhraseQuery) phrases.get(x)).getPattern();
		}
	}

	public void reset()
	{
		for(int x = 0; x < m_patterns.length; x++)
			m_patterns[x].reset();
	}

	/**
	 * Gives each pattern the previous, current and next character so word boundaries can be
	 * checked. Returns true once every pattern has matched since the last reset, counting earlier
	 * buffers; an empty buffer returns false without touching state.
	 */
	public boolean update(char[] acData)
	{
		if(acData.length == 0)
			return false;
		for(int x = 0; x < m_patterns.length; x++)
			m_patterns[x].partialReset();
		// The first character's previous character is 0, which is not a letter or digit, so a
		// buffer start counts as a word break.
		char chCur = 0, chNext = acData[0];
		for(int x = 1; x < acData.length; x++)
		{
			char chPrev = chCur;
			chCur = chNext;
			chNext = acData[x];
			boolean m = true;
			for(int y = 0; y < m_patterns.length; y++)
				m &= m_patterns[y].update(chPrev, chCur, chNext);
			if(m)
				return true;
		}
		// The loop stops one character short, so the last character is processed here with 0 as
		// its next character.
		boolean m = true;
		for(int y = 0; y < m_patterns.length; y++)
			m &= m_patterns[y].update(chCur, chNext, (char)0);
		return m;
	}

	/**
	 * Reads the matched flags that update has set; it scans nothing itself.
	 */
	public boolean matches()
	{
		return rootQuery.matches();
	}

	public Query getQuery()
	{
		return rootQuery;
	}

	public class AndQuery implements Query
	{
		Query subquery1, subquery2;

		public AndQuery(Query subquery1, Query subquery2)
		{
			this.subquery1 = subquery1;
			this.subquery2 = subquery2;
		}

		public boolean matches()
		{
			return (subquery1.matches() && subquery2.matches());
		}

		public String toString()
		{
			return "( " + subquery1.toString() + " && " + subquery2.toString() + " )";
		}

		public Query[] getChildren()
		{
			return(new Query[] {subquery1, subquery2});
		}
	}

	public class OrQuery implements Query
	{
		Query subquery1, subquery2;

		public OrQuery(Query subquery1, Query subquery2)
		{
			this.subquery1 = subquery1;
			this.subquery2 = subquery2;
		}

		public boolean matches()
		{
			return (subquery1.matches() || subquery2.matches());
		}

		public String toString()
		{
			return "( " + subquery1.toString() + " || " + subquery2.toString() + " )";
		}

		public Query[] getChildren()
		{
			return(new Query[] {subquery1, subquery2});
		}
	}

	public class NotQuery implements Query
	{
		Query subquery;

		public NotQuery(Query subquery)
		{
			this.subquery = subquery;
		}

		public boolean matches()
		{
			return !subquery.matches();
		}

		public String toString()
		{
			return "!" + subquery.toString();
		}

		public Query getChild()
		{
			return subquery;
		}
	}

	private class NullQuery implements Query
	{
		public NullQuery()
		{
		}

		public boolean matches()
		{
			return true;
		}

		public String toString()
		{
			return "true";	
		}
	}

	/**
	 * Incremental matcher for one phrase that tracks every partial match at once; with the pattern
	 * *aab, the data aaab still matches because each a keeps its own candidate.
	 */
	private class Pattern
	{
		boolean m_bWordBreakBefore = true;
		boolean m_bWordBreakAfter = true;
		//curOffsets is ordered from smallest to highest
		//curOffsets is -1 terminated
		char[] m_acData;
		/**
		 * Each entry is the index of the next expected character of one candidate, distinct and
		 * between 1 and length-1, and the list ends at -1; length+1 slots hold the most candidates
		 * plus the terminator.
		 */
		int[] m_curOffsets;
		boolean matched = false;

		public Pattern(boolean bWordBreakBefore, char[] acData, boolean bWordBreakAfter)
		{
			m_bWordBreakBefore = bWordBreakBefore;
			m_bWordBreakAfter = bWordBreakAfter;
			m_acData = acData;
			// An empty pattern counts as matched from the start, so update returns before indexing
			// its empty data.
			matched = m_acData.length == 0;
			m_curOffsets = new int[acData.length + 1];
		}

		public void reset()
		{
			partialReset();
			matched = m_acData.length == 0;
		}

		public void partialReset()
		{
			m_curOffsets[0] = -1;
		}

		public boolean update(char cPData, char cData, char cNData)
		{
			if(matched)
				return true;
			//curOffsets from Least advanced to most advanced
			int outoff = 0, inoff = 0;
			// Compacts in place, since each survivor is written at or before the slot it was read
			// from.
			for(int off2; (off2 = m_curOffsets[inoff++]) != -1; )
			{
				if(cData == m_acData[off2])
				{
					off2++;
					if(off2 == m_acData.length)
					{
						// A full match also needs the next character to be neither a letter nor a
						// digit, unless the pattern ends with the wildcard.
						if(!m_bWordBreakAfter || !Character.isLetterOrDigit(cNData))
						{
							matched = true;
							return true;
						}
					}
					else
					{
						m_curOffsets[outoff++] = off2;
					}
				}
			}

			// A new candidate starts only at a word start unless the pattern began with the
			// wildcard: 'net' starts in 'a net' but not in 'ethernet'.
			if(cData == m_acData[0] && (!m_bWordBreakBefore || !Character.isLetterOrDigit(cPData)))
			{
				if(m_acData.length == 1)
				{
					if(!m_bWordBreakAfter || !Character.isLetterOrDigit(cNData))
					{
						matched = true;
						return true;
					}
				}
				else
				{
					m_curOffsets[outoff++] = 1;
				}
			}
			m_curOffsets[outoff] = -1;
			return false;
		}

		public boolean isMatched()
		{
			return(matched);
		}
	}

	public class PhraseQuery implements Query
	{
		Pattern pattern;

		/**
		 * Strips one quote at each end, then one '*' at each end; a leading '*' turns off the
		 * word-break check before the phrase and a trailing one the check after it, so 'net*'
		 * matches 'network'.
		 */
		public PhraseQuery(String text)
		{
			boolean wordBreakBefore = true, wordBreakAfter = true;
			if(text.length() > 0 && text.charAt(0) == '\"')
				text = text.substring(1);
			if(text.length() > 0 && text.charAt(text.length() - 1) == '\"')
				text = text.substring(0, text.length() - 1);
			if(text.length() > 0 && text.charAt(0) == '*')
			{
				wordBreakBefore = false;
				text = text.substring(1);
			}
			if(text.length() > 0 && text.charAt(text.length() - 1) == '*')
			{
				wordBreakAfter = false;
				text = text.substring(0, text.length() - 1);
			}
			pattern = new Pattern(wordBreakBefore, text.toCharArray(), wordBreakAfter);
		}

		public boolean matches()
		{
			return pattern.isMatched();
		}

		public Pattern getPattern()
		{
			return pattern;
		}

		public String toString()
		{
			return "\"" + (pattern.m_bWordBreakBefore ? "" : "*") + new String(pattern.m_acData) + (pattern.m_bWordBreakAfter ? "" : "*") + "\"";
		}

		public boolean isSuffix()
		{
			return pattern.m_bWordBreakAfter;
		}

		public boolean isPrefix()
		{
			return pattern.m_bWordBreakBefore;
		}

		public String getText()
		{
			return new String(pattern.m_acData);
		}
	}

	public interface Query
	{
		public boolean matches();
	}

	public boolean isLocal()
	{
		return local;
	}

	public void setLocal(boolean local)
	{
		this.local = local;
	}
}
