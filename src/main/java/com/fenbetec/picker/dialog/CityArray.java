/*
 * Holds cities as parallel code and name lists, plus a county list at the same positions, so code
 * i, name i and county list i describe one city. The index getters answer a position past the end
 * with "" or a fresh empty CountyArray instead of throwing. getCodes and getNames return the live
 * lists.
 */
package com.fenbetec.picker.dialog;

import java.util.ArrayList;
import java.util.List;

public class CityArray
{
	private ArrayList<String> codes = new ArrayList<>();
	private ArrayList<String> names = new ArrayList<>();
	private List<CountyArray> counties = new ArrayList<>();

	public CityArray() {

	}

	public String getCode(int index)
	{
		if (codes != null && codes.size() >= index +1)
		{
			return codes.get(index);
		}else
			return "";
	}

	public ArrayList<String> getCodes()
	{
		return codes;
	}

	public void addCode(String code)
	{
		codes.add(code);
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

	public CountyArray getCounty(int index)
	{
		if (index < counties.size())
		{
			return counties.get(index);
		}
		// The fresh CountyArray is not stored, so adding to it leaves this city unchanged.
		return new CountyArray();
	}

	public void addCounty(CountyArray county)
	{
		counties.add(county);
	}

	@Override
	public String toString()
	{
		return "CityArray [codeList=" + codes.toString() + ", nameList="
				+ names.toString() + ", countyArrayList=" + counties + "]";
	}
	
}
