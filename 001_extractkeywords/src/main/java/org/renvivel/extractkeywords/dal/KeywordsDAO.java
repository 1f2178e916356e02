/*
 * Output sink for extracted keywords: single or batch insert, plus a check whether an id is
 * already stored.
 */
package org.renvivel.extractkeywords.dal;

import java.util.List;

import org.renvivel.util.dal.DAOException;

public interface KeywordsDAO {

	public void insert(Keyword keyword) throws DAOException;

	public void insert(List<Keyword> keywords) throws DAOException;
	
	public boolean findDpId(String dpId) throws DAOException;
}
