package org.renvivel.gasgano.keyword;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 
 * Structure for storing an unordered list of keywords for a Fits 
 * Header block associated with a table extension.
 *
 */
public class KeywordBlock implements KeywordSet{
	
	// Keyword array list.
	private List kArray;
	// Keyword Dictionary for easy access (kDic.get("FITS_KEY"))
	private Dictionary kDic;
	
	/**
	 * Creates a new KeywordBlock Object.
	 * 
	 */
	public KeywordBlock()	{
		
		// The list keeps insertion order and the table gives lookup by dot name; the add, replace
		// and remove methods update both.
		kArray = new Vector();
		kDic = new Hashtable();
	}//constructor
	
	/**
	 * Creates a new KeywordBlock Object,
	 * with set ArrayList and Dictionary.
	 * 
	 * @param array ArrayList
	 * @param dic Dictionary
	 */
	public KeywordBlock(List array, Dictionary dic)	{

		// The given list and dictionary are kept as references, so later changes by the caller
		// show through here.
		kArray = array;
		kDic = dic;
	}//constructor
	
	/**
	 * Add a new Keyword to the Block
	 * 
	 * @param kw new Keyword
	 */
	public void addKeyword(Keyword kw)	{
		
		if(kw != null){//if the parameter is not empty
			try	{
				// Hashtable rejects a null key, which is caught here. The keyword is still added
				// to the list below. For a duplicate name the table keeps the last keyword, while
				// the list keeps all of them.
				kDic.put(kw.getName(), kw);
			}
			catch(NullPointerException e)	{
				System.out.println("error:"+e.toString());
			}
			
			kArray.add(kw);
		}//if
		
			
	}//addKeyword
	
	public Keyword getKeyword(String kName)	{
		
		Keyword kw = null;
		
		// Lookup uses the stored key, which is the dot form, so a "HIERARCH ESO ..." name is not
		// converted here.
		kw = (Keyword)kDic.get(kName);
		
		return kw;
	}//getKeyword
	
	
	public void removeKeyword(String key) {

		kDic.remove(key);
		
		int i=0;
		while(i<kArray.size()){
			Keyword kw = (Keyword)kArray.get(i);
			
			if(kw!=null && kw.getName().equals(key)){
				// Only the first matching list entry is removed.
				kArray.remove(i);
				break;
			}
			i++;
		}
	}
	
	public void replaceKeyword(Keyword kw) {
		
		kDic.put(kw.getName(), kw);
		
		int i=0;
		while(i<kArray.size()){
			Keyword kw2 = (Keyword)kArray.get(i);

			if(kw2!=null && kw2.getName().equals(kw.getName())){
				// Only the first list entry with the same dot name is replaced.
				kArray.set(i,kw);
				break;
			}
			i++;
		}
	}

	/**
	 * Get the list of keywords from this block.
	 * @return the list
	 */
	public List getList(){
		
		return kArray;
	}//getList
	
	/**
	 * Get the keyword/i_th position in the array
	 * 
	 * @return keyword at i
	 */
	public Keyword getKeywordAt(int i)	{
		
		return (Keyword)kArray.get(i);
	}//getKeywordAt
	
	/**
	 * Get the array length.
	 * The number of keywords in the block.
	 * 
	 * @return size
	 */
	public int size()	{
		
		return kArray.size();
	}//size
	
}//KeywordBlock
