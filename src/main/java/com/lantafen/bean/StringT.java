/*
 * Two length checks: equal lengths, or the first string exactly one character longer.
 */
package com.lantafen.bean;

public class StringT {
	public boolean xiangdeng(String str1,String str2){
		if(str1.length()==str2.length())
			return true;
		else
			return false;
	}
	public boolean bijiao(String str1,String str2){
		if(str1.length()==str2.length()+1)
			return true;
		else
			return false;
		
	}

}
