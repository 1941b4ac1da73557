/*
 * Holds counties as parallel code and name lists matched by position. getCode and getName return
 * "" for a position past the end, while getCodes and getNames return the live lists.
 */
package com.fenbetec.picker.dialog;

import java.util.ArrayList;

public class CountyArray
{
	private ArrayList<String> codes = new ArrayList<>();
	private ArrayList<String> names = new ArrayList<>();


	public String getCode(int index)
	{
		// Same test as codes.size() > index.
		if (codes != null && codes.size() >= index +1)
		{
			return codes.get(index);
		}else
			return "";
	}

	public void addCode(String code)
	{
		codes.add(code);
	}

	public ArrayList<String> getCodes()
	{
		return codes;
	}

	public String getName(int index)
	{
		if(names != null && names.size() > index)
		{
			return names.get(index);
		}
		else
			return "";
	}

	public ArrayList<String> getNames()
	{
		return names;
	}

	public void addName(String name)
	{
		names.add(name);
	}

	@Override
	public String toString()
	{
		return "CountyArray [codeList=" + codes.toString() + ", nameList="
				+ names.toString() + "]";
	}
}
