package gametest;

import de.rwth.R;
import gamelogic.Entity;
import gamelogic.Modifier;
import gamelogic.ModifierList;
import gamelogic.Skill;
import gamelogic.Stat;
import gamelogic.StatBlock;

/**
 * Tests some player attributes.
 *
 */
public class PlayerStatsTest extends GameTestBase {
    
    /**
     * Checks some player attributes.
     * 
     * @throws java.lang.Exception if there is a player attribute not set correctly.
     */
    private void testPlayerStats() throws Exception{
        
        // Create Entities
        Entity playerA = new Entity("Player", "P A", 0);
        // A separate entity that serves as the target when the skill is used.
        Entity playerB = new Entity("Player","P Enemy", 0);
        
        // Instantiate player stats
        StatBlock playerAStats = playerA.getStats();
        
        // Assert player A has a stat block
        assertNotNull(playerAStats);
        
        // Add stat
        assertTrue(playerAStats.addStat(new Stat("Max. HP",R.drawable.icon, 20f)));
              
        // Add stat
        playerAStats.addStat(new Stat("Intelligence",R.drawable.icon, 20f));
        
        // Add Modifier
        assertTrue(playerAStats.getStat("Max. HP").addModifier(new Modifier("Maximum HP + 15", R.drawable.elephant64, 15f)));
        
        // Add second modifier
        ModifierList modifiers = new ModifierList();
        // This modifier is added through the stat block rather than through a stat, so it names
        // its target stat "Max. HP".
        modifiers.add(new Modifier("Maximum HP - 10", "Max. HP", R.drawable.hippopotamus64, -10f));
        assertTrue(playerAStats.addModifiers(modifiers));
        
        // Complicated sum of base value and all modifiers
        assertTrue(playerAStats.getStat("Max. HP").getTotalValue() ==  25f);
        
        // Add some skills/attacks
        playerA.getSkills().add(new Skill("Throw fireball"));
        
        // Give teh enemy some stats
        playerB.getStats().addStat(new Stat("HP",R.drawable.elephant64,100f));
        playerB.getStats().addStat(new Stat("Fire resistance",R.drawable.elephant64,5f));      
        
        // Check whether using the fireball skill works as expected
        assertTrue(playerA.useSkill("Throw fireball", playerB).succeeded());  
        
        // Check whether using this skill on an unspecified target works as expected
        assertFalse(playerA.useSkill("Throw fireball", null).succeeded());
    }
    
     /**
     * Runs the tests.
     * 
     * @throws java.lang.Exception if assertation fails.
     */
    @Override
    public void runTest() throws Exception{
       
        testPlayerStats();
    
    }
}
