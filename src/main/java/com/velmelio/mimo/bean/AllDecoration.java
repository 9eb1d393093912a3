/*
 * Pairs one material category's numeric Id and its Type text with that category's list of
 * Decoration items. The constructor and setDecoration store the given list reference as is, and
 * getDecoration returns that same list.
 */
package com.velmelio.mimo.bean;

import java.util.List;

public class AllDecoration {
	/*
	 * 获取所有素材的类别id类别名称
	 */
	int Id;
	String Type;
	List<Decoration> TempMaterial;

	public AllDecoration(int Id, String Type, List<Decoration> list) {
		super();
		this.Id = Id;
		this.Type = Type;
		this.TempMaterial = list;
	}

	public int getId() {
		return Id;
	}

	public void setId(int Id) {
		this.Id = Id;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		this.Type = type;
	}

	public List<Decoration> getDecoration() {
		return TempMaterial;
	}

	public void setDecoration(List<Decoration> list) {
		this.TempMaterial = list;
	}

	/**
	 * Labels Id as themeId in the output.
	 */
	@Override
	public String toString() {
		return "AllDecoration{" + "themeId='" + Id + '\'' + ", type='" + Type
				+ '\'' + ", list=" + TempMaterial + '}';
	}
}
