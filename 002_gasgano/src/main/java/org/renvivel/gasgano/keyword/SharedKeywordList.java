package org.renvivel.gasgano.keyword;

import java.util.HashMap;
import java.util.Map;

import org.renvivel.dfs.util.SharedList;

/**
 * Shared List of Keywords, containing only valid names.
 */
public class SharedKeywordList extends SharedList
{
    /** storage for existing KeywordList objects registry */
    private static Map keywordListRegistry;

    static
    {
        keywordListRegistry = new HashMap();

        // register first default keyword list
        SharedKeywordList skl = new SharedKeywordList(40);
        skl.setSortList(true);
        SharedKeywordList.putListToRegistry(skl, SharedKeywordList.DefaultKeywordList);
    }

    /** get keywordlist from registry, using its id */
    static public SharedKeywordList getListFromRegistry(String keywordListId)
    {
        return (SharedKeywordList)keywordListRegistry.get(keywordListId);
    }

    /** put keywordlist to registry, associating it with the given id */
    static public void putListToRegistry(SharedKeywordList skl, String keywordListId)
    {
        keywordListRegistry.put(keywordListId, skl);
    }

    /** identifier for default keywordlist */
    static public final String DefaultKeywordList = "DefaultKeywordList";

    public SharedKeywordList(int capacity)
    {
	super(capacity);
    }

    public SharedKeywordList()
    {
	super();
    }

    public void add(Object o)
    {
	String k = (o == null)?"":o.toString();
	if (Keyword.validName(k))
	{
	    super.add(o);
	}
    }

}
