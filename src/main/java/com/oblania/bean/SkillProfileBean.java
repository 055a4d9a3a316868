/*
 * Groups one profile's skill sections into a serializable bean, with eight fields each holding a
 * separate nested bean. Each getter and setter only reads or replaces its reference, so any
 * section left unset stays null. toString prints every section through that section's own
 * toString.
 */
package com.oblania.bean;

import java.io.Serializable;

/**
 * 技能资料
 */
public class SkillProfileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private MakeupBean makeup;
	
	private CarBean car;
	
	private ScenesBean scenes;
	
	private PhotoBean photo;
	
	private PlanWholeBean plan_whole;

	private CameraBean camera; 
	
	private PlanBean plan;
	
	private CompereBean compere;

	public MakeupBean getMakeup() {
		return makeup;
	}

	public void setMakeup(MakeupBean makeup) {
		this.makeup = makeup;
	}

	public CarBean getCar() {
		return car;
	}

	public void setCar(CarBean car) {
		this.car = car;
	}

	public ScenesBean getScenes() {
		return scenes;
	}

	public void setScenes(ScenesBean scenes) {
		this.scenes = scenes;
	}

	public PhotoBean getPhoto() {
		return photo;
	}

	public void setPhoto(PhotoBean photo) {
		this.photo = photo;
	}

	public PlanWholeBean getPlan_whole() {
		return plan_whole;
	}

	public void setPlan_whole(PlanWholeBean plan_whole) {
		this.plan_whole = plan_whole;
	}

	public CameraBean getCamera() {
		return camera;
	}

	public void setCamera(CameraBean camera) {
		this.camera = camera;
	}

	public PlanBean getPlan() {
		return plan;
	}

	public void setPlan(PlanBean plan) {
		this.plan = plan;
	}

	public CompereBean getCompere() {
		return compere;
	}

	public void setCompere(CompereBean compere) {
		this.compere = compere;
	}

	@Override
	public String toString() {
		// Unset sections appear as "null". The rest print through their own classes' toString, so
		// the exact output depends on those classes.
		return "SkillProfileBean [makeup=" + makeup + ", car=" + car + ", scenes=" + scenes + ", photo=" + photo
				+ ", plan_whole=" + plan_whole + ", camera=" + camera + ", plan=" + plan
				+ ", compere=" + compere + "]";
	}
	
	
	
	
}
