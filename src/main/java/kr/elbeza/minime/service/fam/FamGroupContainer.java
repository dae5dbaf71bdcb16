/*
 * Keeps one shared holder, created on first use, for the family chat enter reply, reached through
 * getInstance.
 */
package kr.elbeza.minime.service.fam;

import kr.elbeza.minime.service.fam.resultM.MessageGroupEnterResultM;

public class FamGroupContainer
{
	private static FamGroupContainer instance;

	public MessageGroupEnterResultM messageGroupEnterResultM = new MessageGroupEnterResultM();

	public static FamGroupContainer getInstance()
	{
		// Locking on the class ensures that concurrent first calls create only one instance.
		synchronized (FamGroupContainer.class) {
			if (instance == null) {
				instance = new FamGroupContainer();
			}
		}
		return instance;
	}
}
