/*
 * Carries memory, CPU, temperature and fan readings as package-private int fields. Code outside
 * this package goes through the getters and setters.
 */
package com.huawei.atp.bean;

public class HardwareInfo extends Bean {
	
	int MemUtilizationRate;
	
	int CpuUtilizationRate;

	int Temperature;
	
	int fangear;
	
	
	public int getFangear() {
		return fangear;
	}

	public void setFangear(int fangear) {
		this.fangear = fangear;
	}

	public int getTemperature() {
		return Temperature;
	}

	public void setTemperature(int temperature) {
		Temperature = temperature;
	}

	public int getMemUtilizationRate() {
		return MemUtilizationRate;
	}

	public void setMemUtilizationRate(int memUtilizationRate) {
		MemUtilizationRate = memUtilizationRate;
	}

	public int getCpuUtilizationRate() {
		return CpuUtilizationRate;
	}

	public void setCpuUtilizationRate(int cpuUtilizationRate) {
		CpuUtilizationRate = cpuUtilizationRate;
	}

}
