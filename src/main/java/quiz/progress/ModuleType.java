package quiz.progress;

/**
 * A module/skill pair probed by ModuleProbe; the skill is the quiz mode that the quiz setup aims.
 */
public final class ModuleType {
    public final int moduleId;
    public final int skill;

    public ModuleType(int moduleId, int skill) {
        this.moduleId = moduleId;
        this.skill = skill;
    }

    public int getModuleId() {
        return moduleId;
    }

    public int getSkill() {
        return skill;
    }

    public int getQuizMode() {
        return skill;
    }
}
